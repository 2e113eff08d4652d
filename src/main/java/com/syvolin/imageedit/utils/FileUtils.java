/*
 * Writes bitmaps as JPEG at quality 95 into the app's picture folder and asks the media scanner to
 * index each file so it shows up in galleries.
 */
package com.syvolin.imageedit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.dordenor.doushang.data.AllConstanceData;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	// 图片保存目录下名为 name 的文件（不创建文件本身）
	public static File getEmptyFile(Context context, String name) {
		File dir = new File(AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	// 保存为 JPEG 并通知媒体库，返回路径；失败返回 null
	public static String saveBitmap(Context context, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// An existing file of the same name is overwritten.
		File file = getEmptyFile(context, name);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The scan runs only after try-with-resources has closed the stream, so the scanner sees
		// the complete file.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		return file.getAbsolutePath();
	}
}
