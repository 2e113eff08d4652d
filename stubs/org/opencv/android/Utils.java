// Stand-in for org.opencv.android.Utils: bitmap conversion and the app's own native helpers
// (cvtColor, inpaint, line, lineRGB, lineR on native Mat addresses), done with org.bytedeco's OpenCV.
package org.opencv.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.global.opencv_photo;
import org.bytedeco.opencv.opencv_core.Point;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.opencv.core.Mat;

public class Utils {

	// A Mat header at a native address (the parameter is not named "address": Pointer's own field
	// would shadow it inside the anonymous class)
	private static org.bytedeco.opencv.opencv_core.Mat at(final long nativeAddr) {
		return new org.bytedeco.opencv.opencv_core.Mat(new Pointer() {
			{
				this.address = nativeAddr;
			}
		});
	}

	// Bitmap -> Mat CV_8UC4, RGBA
	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] bytes = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			bytes[i * 4] = (byte) (p >> 16);
			bytes[i * 4 + 1] = (byte) (p >> 8);
			bytes[i * 4 + 2] = (byte) p;
			bytes[i * 4 + 3] = (byte) (p >>> 24);
		}
		org.bytedeco.opencv.opencv_core.Mat dst = at(mat.getNativeObjAddr());
		dst.create(h, w, opencv_core.CV_8UC4);
		dst.data().put(bytes);
	}

	// Mat CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) -> Bitmap of the same size
	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		org.bytedeco.opencv.opencv_core.Mat src = at(mat.getNativeObjAddr());
		if (!src.isContinuous()) {
			src = src.clone();
		}
		int w = src.cols();
		int h = src.rows();
		int ch = src.channels();
		byte[] bytes = new byte[w * h * ch];
		src.data().get(bytes);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int r = bytes[i * ch] & 0xff;
			int g = ch >= 3 ? bytes[i * ch + 1] & 0xff : r;
			int b = ch >= 3 ? bytes[i * ch + 2] & 0xff : r;
			int a = ch == 4 ? bytes[i * ch + 3] & 0xff : 0xff;
			pixels[i] = a << 24 | r << 16 | g << 8 | b;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	// Converts when the source has the channels the code expects (BGRA2BGR 4, GRAY2BGRA 1, BGRA2GRAY 4)
	public static void cvtColor(long src, long dst, int code) {
		org.bytedeco.opencv.opencv_core.Mat s = at(src);
		int need = code == opencv_imgproc.COLOR_GRAY2BGRA ? 1 : 4;
		if (s.channels() == need) {
			opencv_imgproc.cvtColor(s, at(dst), code);
		} else if (src != dst) {
			s.copyTo(at(dst));
		}
	}

	// Telea inpainting of the mask's non-zero pixels, radius 3
	public static void inpaint(long src, long mask, long dst) {
		opencv_photo.inpaint(at(src), at(mask), at(dst), 3, opencv_photo.INPAINT_TELEA);
	}

	public static void line(long mat, double x1, double y1, double x2, double y2, double c1, double c2,
			double c3, double c4, int thickness, int lineType, int shift) {
		draw(mat, x1, y1, x2, y2, new Scalar(c1, c2, c3, c4), thickness, lineType, shift);
	}

	public static void lineRGB(long mat, double x1, double y1, double x2, double y2, double r, double g,
			double b, int thickness, int lineType, int shift) {
		draw(mat, x1, y1, x2, y2, new Scalar(r, g, b, 0), thickness, lineType, shift);
	}

	public static void lineR(long mat, double x1, double y1, double x2, double y2, double value,
			int thickness, int lineType, int shift) {
		draw(mat, x1, y1, x2, y2, new Scalar(value, value, value, 0), thickness, lineType, shift);
	}

	private static void draw(long mat, double x1, double y1, double x2, double y2, Scalar color,
			int thickness, int lineType, int shift) {
		opencv_imgproc.line(at(mat), new Point((int) Math.round(x1), (int) Math.round(y1)),
				new Point((int) Math.round(x2), (int) Math.round(y2)), color, Math.max(1, thickness), lineType, shift);
	}
}
