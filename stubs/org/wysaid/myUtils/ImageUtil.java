// Stand-in for GPUImage plus's (org.wysaid) ImageUtil: saves bitmaps as JPEG files. Face finding
// is a device service that finds nothing here.
package org.wysaid.myUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static class FaceRects {
        public int numOfFaces;
        public FaceDetector.Face[] faces;
    }

    public static boolean saveBitmap(Bitmap bmp, String filename) {
        if (bmp == null) return false;
        File f = new File(filename);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves into FileUtil.getPath under a time-stamped name and answers the path ("" on failure). */
    public static String saveBitmap(Context context, Bitmap bmp) {
        String path = FileUtil.getPath(context) + "/" + System.currentTimeMillis() + ".jpg";
        return saveBitmap(bmp, path) ? path : "";
    }

    public static FaceRects findFaceByBitmap(Bitmap bmp, int maxFaces) {
        FaceRects rects = new FaceRects();
        rects.faces = new FaceDetector.Face[0];
        return bmp == null ? null : rects;
    }
}
