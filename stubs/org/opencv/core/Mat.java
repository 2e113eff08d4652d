// Stand-in for OpenCV's org.opencv.core.Mat: the called members, backed by org.bytedeco's OpenCV,
// which runs on the JVM.
package org.opencv.core;

public class Mat {
	private final org.bytedeco.opencv.opencv_core.Mat mat;

	public Mat() {
		this(new org.bytedeco.opencv.opencv_core.Mat());
	}

	private Mat(org.bytedeco.opencv.opencv_core.Mat mat) {
		this.mat = mat;
	}

	public static Mat zeros(Size size, int type) {
		return new Mat(new org.bytedeco.opencv.opencv_core.Mat((int) size.height, (int) size.width, type,
				org.bytedeco.opencv.opencv_core.Scalar.all(0)));
	}

	public Size size() {
		return new Size(mat.cols(), mat.rows());
	}

	public long getNativeObjAddr() {
		return mat.address();
	}
}
