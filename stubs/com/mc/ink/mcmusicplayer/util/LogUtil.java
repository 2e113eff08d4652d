// Stand-in for the music player library's LogUtil (com.mc.ink.mcmusicplayer, not served).
package com.mc.ink.mcmusicplayer.util;

import android.util.Log;

public class LogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
