/*
 * Builds a millisecond timestamp for file names with a new formatter on each call, so no formatter
 * is shared between threads.
 */
package com.welvevia.kuaiqu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTimeUtils {
	// 当前时间，如 20240102_030405123，用于文件名
	public static String getNowDateString() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date());
	}
}
