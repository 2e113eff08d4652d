package com.syvolin.utils;

import android.util.Log;

public class L {
	public static boolean flag = true;

	public static void l(String msg) {
		if (flag) {
			StackTraceElement trace = new Throwable().getStackTrace()[1];
			Log.e("--NIL LU--", String.format("[%s][%s][%s]", trace.getFileName(), trace.getLineNumber(), msg));
		}
	}
}
