/*
 * Static folder paths under the external storage root; videos are saved in the root folder itself
 * and temporary images in its Image subfolder.
 */
package com.dordenor.douka.data;

import android.os.Environment;

public class AllConstanceData {
    public static String RootPath = Environment.getExternalStorageDirectory()+"/抖商水印";
    public static String RootPathE = Environment.getExternalStorageDirectory()+"/TickCamera";
    public static String VideoPath = RootPath;
    public static String ImageTempPath = RootPath+"/Image";
}
