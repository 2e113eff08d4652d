/*
 * Reads display metrics from the context's resources: the density factor, and the screen width and
 * height in pixels copied into a small holder.
 */
package com.welvevia.kuaiqu.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidScreenUtil {

	/**
	 * Plain public fields, filled with a fresh instance on every call, so callers may change it
	 * freely.
	 */
	public static class DisplaySize {
		public int width;
		public int height;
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
