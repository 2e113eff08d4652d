/*
 * Debug logging gated by the static flag, with both methods logging at Log.e, plus two status-bar
 * styles applied to an activity's window.
 */
package com.dordenor.doushang.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class L {
	/**
	 * Setting this to false silences both l methods; the status-bar methods ignore it.
	 */
	public static boolean flag = true;

	// 状态栏设为半透明
	public static void title_white(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	// 状态栏设为透明，并使用深色的状态栏图标文字
	public static void title_black(Activity activity) {
		Window window = activity.getWindow();
		// The translucent flag is cleared because a window with it set ignores setStatusBarColor.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void l(String tag, String msg) {
		if (flag) {
			Log.e(tag, msg);
		}
	}

	public static void l(String msg) {
		if (flag) {
			// Element 1 of a fresh stack trace is the method that called l, so the log shows the
			// caller's file and line.
			StackTraceElement trace = new Throwable().getStackTrace()[1];
			Log.e("--NIL LU--", String.format("[%s][%s][%s]", trace.getFileName(), trace.getLineNumber(), msg));
		}
	}
}
