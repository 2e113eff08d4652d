/*
 * Encodes a bitmap as full-quality PNG bytes and can recycle it afterwards.
 */
package net.sourceforge.simcpux;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	// 位图压缩为PNG字节，用作分享缩略图
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress, so the pixels are read first; the caller must not
			// use the bitmap afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
