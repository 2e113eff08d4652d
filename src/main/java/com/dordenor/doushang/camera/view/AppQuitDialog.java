/*
 * Builds an AlertDialog from a stored title, message and two optional buttons, with the back
 * button in the positive slot and the confirm button in the negative slot. Click handlers are
 * attached in onShow straight to the button views. A click therefore reaches only the caller's
 * listener, and the dialog closes only when the caller dismisses it.
 */
package com.dordenor.doushang.camera.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 两个按钮的提示对话框。按钮点击只交给调用者的监听，是否关闭由调用者决定。
 */
public class AppQuitDialog {

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String backButtonText;
		private String confirmButtonText;
		private DialogInterface.OnClickListener backButtonListener;
		private DialogInterface.OnClickListener confirmButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			this.backButtonText = text;
			this.backButtonListener = listener;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmButtonText = text;
			this.confirmButtonListener = listener;
			return this;
		}

		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
			// A button appears only when its listener is set; text alone adds no button.
			if (backButtonListener != null) {
				builder.setPositiveButton(backButtonText, null);
			}
			if (confirmButtonListener != null) {
				builder.setNegativeButton(confirmButtonText, null);
			}
			final AlertDialog dialog = builder.create();
			// getButton returns the button views only once the dialog is shown, which is why the
			// binding waits for onShow.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					bind(dialog, DialogInterface.BUTTON_POSITIVE, backButtonListener);
					bind(dialog, DialogInterface.BUTTON_NEGATIVE, confirmButtonListener);
				}
			});
			return dialog;
		}

		/** 退出、评价等提示 */
		public Dialog createQuitDialog() {
			return create();
		}

		/** 选择支付方式：返回键位置的按钮是微信支付 */
		public Dialog create_buy_method() {
			// Defaults fill only unset values and stay in the builder for later create calls.
			if (title == null) {
				title = "选择支付方式";
			}
			if (backButtonText == null || backButtonText.isEmpty()) {
				backButtonText = "微信支付";
			}
			return create();
		}

		private static void bind(final AlertDialog dialog, final int which,
				final DialogInterface.OnClickListener listener) {
			if (listener == null || dialog.getButton(which) == null) {
				return;
			}
			// Replacing the view's own click listener skips AlertDialog's handling, which would
			// otherwise dismiss the dialog after the click.
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
