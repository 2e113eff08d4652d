// Stand-in for GPUImage plus's (org.wysaid) FileUtil. The app's build of the library keeps its
// recordings in the app's video folder, where the works list and the video thumbnails look.
package org.wysaid.myUtils;

import android.content.Context;

import com.dordenor.doushang.data.AllConstanceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static String getPath(Context context) {
        File dir = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean saveTextContent(String text, String filename) {
        try (FileOutputStream out = new FileOutputStream(filename)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
