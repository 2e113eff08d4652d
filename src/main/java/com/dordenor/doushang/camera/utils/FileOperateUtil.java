/*
 * Builds photo folder paths, lists a folder's files by suffix newest first, and names new files by
 * the current time.
 */
package com.dordenor.doushang.camera.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相机照片的目录和文件。
 */
public class FileOperateUtil {

	public final static int TYPE_THUMBNAIL = 2;

	/** 缩略图放在根目录下的 .thumbnail，其他放在根目录 */
	public static String getFolderPath(Context context, int type, String rootPath) {
		// With root /sdcard/cam and TYPE_THUMBNAIL the result is /sdcard/cam/.thumbnail; any other
		// type gives the root itself.
		return type == TYPE_THUMBNAIL ? rootPath + File.separator + ".thumbnail" : rootPath;
	}

	/** 目录中以 suffix 结尾的文件，新的在前；目录不存在时为 null */
	public static List<File> listFiles(String folder, final String suffix) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return null;
		}
		List<File> list = new ArrayList<File>();
		for (File f : files) {
			// The suffix match is case sensitive, so .jpg doesn't match IMG.JPG.
			if (f.isFile() && f.getName().endsWith(suffix)) {
				list.add(f);
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return list;
	}

	/** 以当前时间命名，如 20240101123045.png */
	public static String createFileNmae(String extension) {
		// Names have second precision, so two calls within one second give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + extension;
	}
}
