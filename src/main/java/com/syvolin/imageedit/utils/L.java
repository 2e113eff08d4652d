/*
 * Activity helpers: a gate that checks login, VIP status and a decrypted rules string in that
 * order, showing a toast for the first failed check; two status-bar styling methods; and a debug
 * logger switched by a static flag.
 */
package com.syvolin.imageedit.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.syvolin.imageedit.activity.R;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;

public class L {
	/**
	 * Global switch for l; while false, l does nothing.
	 */
	public static boolean flag = true;

	public static boolean adjustUserRules(Context context) {
		boolean result = false;
		// The else-if chain stops at the first failed check, so getLogingUser() is only read after
		// isLogin() and isVIP() have both passed.
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(context, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return result;
		} else if (!LoginUserManager.isVIP()) {
			Toast.makeText(context, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return result;
		} else if (!RulesAccessManager.hasVipVideoWatermark(
				SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(),
						LoginUserManager.getLogingUser().getWebToken()))) {
			Toast.makeText(context, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
			return result;
		}
		return true;
	}

	// 状态栏设为半透明
	public static void title_white(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	// 状态栏设为透明，并使用深色的状态栏图标文字
	public static void title_black(Activity activity) {
		Window window = activity.getWindow();
		// Translucent status is cleared so the transparent color set below is shown;
		// setStatusBarColor also needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static void l(String msg) {
		if (flag) {
			StackTraceElement[] traces = new Throwable().getStackTrace();
			// Index 0 is l itself, so index 1 is the caller, whose file and line go into the log
			// line.
			StackTraceElement trace = traces[1];
			Log.e("--NIL LU--", String.format("[%s][%s][%s]", trace.getFileName(), trace.getLineNumber(), msg));
		}
	}
}
