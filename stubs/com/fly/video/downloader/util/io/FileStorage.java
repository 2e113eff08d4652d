// Stand-in for the douyin downloader's storage folders (com.fly.video.downloader, not served): the
// app's works folder stands for DCIM, so a downloaded video lands in "my works".
package com.fly.video.downloader.util.io;

import com.dordenor.doushang.data.AllConstanceData;

import java.io.File;

public class FileStorage {
    public enum TYPE { VIDEO }

    public static File getDCIM(TYPE type, String fileName) {
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
