// Stand-in for OpenCV's org.opencv.core.CvType (the called constants).
package org.opencv.core;

public class CvType {
	public static final int CV_8UC1 = 0;
	public static final int CV_8UC3 = 16;
	public static final int CV_8UC4 = 24;
}
