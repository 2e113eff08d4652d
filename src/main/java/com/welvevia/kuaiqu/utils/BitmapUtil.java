/*
 * Writes a bitmap into a directory, creating the directory if needed. A null bitmap, a directory
 * that cannot be made, or any write error returns false.
 */
package com.welvevia.kuaiqu.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	// 保存为 dirPath/fileName，扩展名为 .png 时存 PNG，否则存 JPEG
	public static boolean saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		// The extension test ignores case, so "A.PNG" is written as PNG. Quality 100 affects only
		// JPEG, since PNG is lossless.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName))) {
			return bitmap.compress(format, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
