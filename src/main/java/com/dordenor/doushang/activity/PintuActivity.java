/*
 * Collage screen built on CustomizeMainActivity that hides the add-text button and saves the
 * composed container as a PNG when confirm is tapped. The confirm path leaves edit mode and
 * rejects an empty container. Otherwise SaveBitmapToLocalTask renders the container off the main
 * thread while a cancelable progress dialog is shown. Back on the main thread, convertViewToBitmap
 * writes the file into the watermark output folder, reports success and asks the media scanner and
 * the image-folder cache to pick it up.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.kuaiqu.utils.ImageUtils;
import com.dordenor.doushang.R;
import com.dordenor.doushang.camera.utils.FileOperateUtil;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.utils.ImageUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class PintuActivity extends CustomizeMainActivity implements View.OnClickListener {

	private ProgressDialog mDialog;
	/**
	 * Kept so the progress dialog's cancel listener can cancel the running save.
	 */
	private AsyncTask saveAsyncTask;
	private TextView titleTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btnAddTextView.setVisibility(View.GONE);
		btnConfirm.setOnClickListener(new MyListener());
		titleTextView = (TextView) findViewById(R.id.model_title_name);
		titleTextView.setText(R.string.pintu_title);
	}
	
	/**
	 * Despite its name, this writes the rendered bitmap to a generated .png name in the watermark
	 * output directory. A null path from the save skips the toast, scan and cache refresh.
	 */
	private void convertViewToBitmap(Bitmap previewBitmap) {
		String saveFilePath = ImageUtil.saveScreenshot(AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName)
				+ File.separator + FileOperateUtil.createFileNmae(".png"),
				previewBitmap);
		if (saveFilePath != null) {
			// 发送广播通知相册文件目录更新
			Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
			ImageUtils
					.scanImageDir(
							this,
							AllConstanceData
									.getNamePath(AllConstanceData.OutWatermarkPicturePathName));
			// Refreshes the shared image-folder list so other screens see the new file.
			GetImageFolderSingleInstance.Instance(this).flashInit();
		}
	}
	
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				// The container is taken out of edit mode before it is captured.
				container.setIsEditMode(false);
				// as in the editor: an empty collage has no bounds to crop, its save task would die
				if (container.getChildCount() == 0) {
					Toast.makeText(PintuActivity.this, R.string.add_none, Toast.LENGTH_SHORT).show();
					return;
				}
				saveAsyncTask = new SaveBitmapToLocalTask(PintuActivity.this).execute();
				break;
			}

		}
	}
	public class SaveBitmapToLocalTask extends AsyncTask<String, Void, Boolean> {
		Bitmap previewBitmap;
		WeakReference<Activity> reference;
		Context mContext;

		public SaveBitmapToLocalTask(Activity context){
			reference = new WeakReference<Activity>(context);
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is made only when none is showing, so a second save does not stack
			// dialogs.
			if(reference.get() != null && (mDialog == null || !mDialog.isShowing())){
				mDialog = new ProgressDialog(PintuActivity.this);
				mDialog.setCancelable(true);
				mDialog.setTitle(mContext.getResources()
						.getString(R.string.change_template_to_bitmap));
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the task means onPostExecute is not called, so no file is
						// written.
						saveAsyncTask.cancel(true);
					}
				});
				mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Renders on the background thread; the result is always true, so onPostExecute saves.
			previewBitmap = convertView2Bitmap();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed and cleared before saving so the next save creates a fresh
			// one.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (result) {
				convertViewToBitmap(previewBitmap);
			} else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.covert_template_fail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
