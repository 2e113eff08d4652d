// Stand-in for GPUImage plus's (org.wysaid) native library entry points: no native filters are
// built in here, so there is one custom filter slot and it creates no filter (handle 0).
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    static LoadImageCallback loadImageCallback;
    static Object callbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        callbackArg = arg;
    }

    public static int cgeGetCustomFilterNum() { return 1; }

    public static long cgeCreateCustomNativeFilter(int index, float intensity) { return 0; }
}
