/*
 * Reads an activity's screen width and height in three ways: from the window's default display,
 * and from the resources' DisplayMetrics, either in raw pixels or divided by density into dp. Each
 * method builds and returns a new Point.
 */
package com.dordenor.doushang.template.utils;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/** 屏幕像素大小 */
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/** 屏幕大小，单位 dp */
	public static Point getScreenSizeFromDensity(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Dividing by density and casting truncates: 1080 px at density 2.75 gives 392.7, which is
		// returned as 392 dp.
		return new Point((int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density));
	}

	/** 屏幕像素大小，取自 DisplayMetrics */
	public static Point getScreenSizeFromDm(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
