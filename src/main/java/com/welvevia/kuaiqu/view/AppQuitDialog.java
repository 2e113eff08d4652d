/*
 * Wraps the platform AlertDialog.Builder in a fluent builder for a titled message with two
 * buttons. createQuitDialog builds the dialog and makes it non-cancelable, so the back key and
 * outside taps do not dismiss it.
 */
package com.welvevia.kuaiqu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：标题、内容、返回按钮和确认按钮
 */
public class AppQuitDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		/**
		 * The back text goes into the positive slot and the confirm text into the negative slot,
		 * which decides where each appears in the button row.
		 */
		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Dialog createQuitDialog() {
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
