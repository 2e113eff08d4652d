// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): the OpenCV for Android
// package's native library is built for devices. initDebug() loads the native library by its
// usual name and says whether that worked, as on a device without it.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java4");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
