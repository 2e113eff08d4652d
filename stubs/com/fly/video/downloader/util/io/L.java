// Stand-in for the douyin downloader's log helper (com.fly.video.downloader, not served).
package com.fly.video.downloader.util.io;

import android.util.Log;

public class L {
    public static void l(String msg) {
        Log.d("downloader", String.valueOf(msg));
    }
}
