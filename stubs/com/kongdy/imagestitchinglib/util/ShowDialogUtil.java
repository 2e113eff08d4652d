// Stand-in for com.kongdy.imagestitchinglib.util.ShowDialogUtil (image stitching library, not served).
package com.kongdy.imagestitchinglib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShowDialogUtil {

	private ProgressDialog dialog;

	public void showWaitingDialog(Context context, String title, String message,
			DialogInterface.OnCancelListener cancelListener) {
		hideWaitingDialog();
		dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelListener != null);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	public void hideWaitingDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
