/*
 * Asks the Android media scanner to index files so other apps can see them: one path, fileScan as
 * an alias, or every regular file directly inside a directory, without descending into subfolders.
 */
package com.welvevia.kuaiqu.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class ImageUtils {
	// 通知媒体库扫描一个文件
	public static void scanImageFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static void fileScan(Context context, String path) {
		scanImageFile(context, path);
	}

	// 扫描目录下的全部文件
	public static void scanImageDir(Context context, String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles gives null when the path is missing or not a directory; nothing is scanned
		// then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				scanImageFile(context, file.getAbsolutePath());
			}
		}
	}
}
