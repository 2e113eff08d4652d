package com.dordenor.doushang.utils;

import android.content.Context;

/** Screen density helper. */
public class DpiHelper {
	/** The display's density scale (1.0 at 160 dpi), used to size text watermarks. */
	public static float getDpi(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
