/*
 * Full-screen pager over a list of image URLs or paths that shows "position/total" and returns the
 * list, possibly shortened, to the caller. The bottom button normally deletes the current image
 * and refreshes the pager. When the screen is opened with From set to "showBaidu", the button
 * instead downloads the current image after checking login, VIP status and decrypted rules. The
 * counter and the save progress each go through their own Handler, so UI work stays on the main
 * thread while the download runs on a separate thread.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.DownloadImgUtils;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.view.ShowPicturePager;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class MultiImagePreviewActivity extends Activity {
	private int count;// 标记ViewPager的位置
	/**
	 * Replaced in onCreate by the caller's "AllSelected" list and returned as "Left_Select" by
	 * finishActivity.
	 */
	public ArrayList<String> bmpStr = new ArrayList<String>();
	private ShowPicturePager pager;
	private Dialog waitingProgresDialog;
	TextView tvImageNum;
	Button btnConfirm;
	Button mDeleteButton;
	private ShowPicturePager.ViewPagerAdapter adapter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 refreshes the counter, and an empty list finishes the screen, for example
			// after the last image is deleted; with count 2 and 5 items the counter reads "3/5".
			if (msg.what == 1) {
				final int size = bmpStr.size();
				if (size == 0) {
					finishActivity();
				} else {
					tvImageNum.setText((count + 1) + "/" + size);
				}
			}
		}
	};
	

	/**
	 * Codes for saveHandler that match its cases 0, 1 and 2.
	 */
	private int Begin = 0;
	private int Success = 1;
	private int Error = 2;

	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(MultiImagePreviewActivity.this, "正在保存，请稍等!");
				waitingProgresDialog.show();
				break;
			case 1:
				waitingProgresDialog.dismiss();
				Toast.makeText(MultiImagePreviewActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				waitingProgresDialog.dismiss();
				Toast.makeText(MultiImagePreviewActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void saveBitmap() {
		// The URL is read on the main thread before the worker starts, so swiping to another page
		// during the download does not change which image is saved.
		final String url = bmpStr.get(count);
		new Thread(new Runnable() {

			public void run() {
				saveHandler.sendEmptyMessage(Begin);
				// The file goes into the VideoPathName folder under the name built by
				// getSaveFileName.
				final String filePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + getSaveFileName(url);
				if (DownloadImgUtils.downloadImgByUrl(url, new File(filePath))) {
					saveHandler.sendEmptyMessage(Success);
					// Success is posted before fileScan and flashInit run on this thread, so the
					// toast can appear before they finish.
					ImageUtils.fileScan(MultiImagePreviewActivity.this, filePath);
					GetImageFolderSingleInstance.Instance(MultiImagePreviewActivity.this).flashInit();
				} else {
					saveHandler.sendEmptyMessage(Error);
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Wraps the current list in a Bundle under "Left_Select", nested as the extra "All", with
	 * RESULT_OK; both the confirm button and an emptied list end here.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putStringArrayList("Left_Select", bmpStr);
		intent.putExtra("All", extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// Keeps count equal to the visible page, so the delete button, the save and the counter
		// all act on that image.
		public void onPageSelected(int position) {
			count = position;
			mHandler.sendEmptyMessage(1);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		tvImageNum = (TextView) findViewById(R.id.tv_num_of_images);
		btnConfirm = (Button) findViewById(R.id.btn_to_confirm);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});
		mDeleteButton = (Button) findViewById(R.id.photo_bt_del);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// remove(count) needs count to be a valid index; this guard covers the empty list.
				if (bmpStr.isEmpty()) return;
				bmpStr.remove(count);
				// Views are cleared before notifyDataSetChanged, so the adapter rebuilds its pages
				// from the shortened list.
				pager.removeAllViews();
				adapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle rec = intent.getBundleExtra("All_Select");
			if (rec != null) {
				bmpStr = rec.getStringArrayList("AllSelected");
				if (bmpStr != null) {

					// In this mode the delete listener set above is replaced by a download action,
					// so images cannot be removed.
					if("showBaidu".equalsIgnoreCase(rec.getString("From"))){
						mDeleteButton.setText("下载此图");
						mDeleteButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(!adjustUserRules())return;
								saveBitmap();
							}
						});
					}
				}
			}
		}
		
		pager = (ShowPicturePager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		// ViewPagerAdapter is an inner class of ShowPicturePager, hence pager.new; it gets bmpStr
		// itself, so later removals from the list are visible to it.
		adapter = pager.new ViewPagerAdapter(this, bmpStr);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		count = 0;
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Returns true only if a user is logged in, is VIP, and has rules that grant
	 * hasVipVideoWatermark after being decrypted with the web token as key; each failed check
	 * shows its own toast.
	 */
	private boolean adjustUserRules() {
		if(!LoginUserManager.isLogin()){
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!LoginUserManager.isVIP()){
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return false;
		}
		String rules_info = LoginUserManager.getLogingUser().getRules();
		String myToken = LoginUserManager.getLogingUser().getWebToken();
		rules_info = SecurityUtil.decrypt(rules_info, myToken);
		if(!RulesAccessManager.hasVipVideoWatermark(rules_info)){
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Keeps the extension of the URL path only when the last dot comes after the last slash:
	 * "/a/b.jpg" gives ".jpg" and "/a.b/c" gives "". The name is APP_TAG, then the current date
	 * string, then that extension.
	 */
	public String getSaveFileName(String name) {
		String path = Uri.parse(name).getPath();
		int dot = path == null ? -1 : path.lastIndexOf(".");
		int slash = path == null ? -1 : path.lastIndexOf("/");
		String end = dot > slash ? path.substring(dot) : "";
		return AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + end;
	}


}
