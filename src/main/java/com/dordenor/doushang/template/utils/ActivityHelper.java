/*
 * Launches the given activity class through an explicit intent with no extras; its result comes
 * back to the caller's onActivityResult under requestCode.
 */
package com.dordenor.doushang.template.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityHelper {

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
}
