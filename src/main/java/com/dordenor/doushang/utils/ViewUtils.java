package com.dordenor.doushang.utils;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** Short toasts and two-button alert dialogs. */
public class ViewUtils {
	public static void showToastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A dialog with the message, a negative and a positive button; a null listener just closes it. */
	public static AlertDialog createAlertDialog(Context context, String message, String negativeText,
			DialogInterface.OnClickListener negativeListener, String positiveText,
			DialogInterface.OnClickListener positiveListener) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setNegativeButton(negativeText, negativeListener)
				.setPositiveButton(positiveText, positiveListener).create();
	}
}
