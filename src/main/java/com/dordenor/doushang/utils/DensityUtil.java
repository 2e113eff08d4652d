/*
 * Converts dp to pixels and reads the screen size, both from the context's current display
 * metrics.
 */
package com.dordenor.doushang.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	public static class DisplaySize {
		public int width;
		public int height;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (dpValue * getDensity(context) + 0.5f);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	// 屏幕宽高（像素）
	public static DisplaySize getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DisplaySize size = new DisplaySize();
		size.width = dm.widthPixels;
		size.height = dm.heightPixels;
		return size;
	}
}
