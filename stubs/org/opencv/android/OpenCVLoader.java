// Stand-in for OpenCV for Android's loader (org.opencv.android.OpenCVLoader): the device library
// does not load on the JVM, so initDebug() loads org.bytedeco's OpenCV natives instead and says
// whether that worked.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
