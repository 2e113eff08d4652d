/*
 * Builds in code a dialog with a spinner above a message, in a centred vertical layout. The
 * padding is 16 dp converted to pixels, for example 48 px at density 3. The caller must dismiss
 * the dialog itself.
 */
package com.welvevia.kuaiqu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈等待框，不可取消
 */
public class WaitingProgressDialog {

	public static Dialog createWaitingProgressDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		return dialog;
	}
}
