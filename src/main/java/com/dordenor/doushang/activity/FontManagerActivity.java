/*
 * Settings screen that lists fonts from the font singleton, lets the user pick one as the
 * watermark font or download it through a bound download service, and shows save paths, logout and
 * account links. When it is opened with a VIEW intent, onCreate copies the given font file into
 * the font folder and posts a delayed RefreshHandler message that reloads the singleton and the
 * adapter. Row buttons and the download broadcast receiver share fontList and each FontInfo's
 * isDownloading flag. Logout runs on a background thread that posts BEGIN, then SUCCESS or FAIL,
 * then END to mHandler on the main thread. onDestroy undoes the service binding and receiver
 * registration made in onCreate and drops pending refresh messages.
 */
package com.dordenor.doushang.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.data.GetFontTTFSingleInstance.FontInfo;
import com.dordenor.doushang.data.MTTTFUtils;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.MyUriUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FontManagerActivity extends PermissionActivity {
	private ListView mFontTypefaceListView;
	private TextView pictureSavePathTextView;
	private TextView videoSavePathTextView;
	private TextView versionNameTextView;
	private TextView fontGuideTextView;
	/**
	 * Replaced wholesale by RefreshHandler, while checkInstallList and the row buttons change
	 * flags on the FontInfo objects inside it, so the adapter shows those flags on its next
	 * redraw.
	 */
	private ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
	private Button backButton;
	private Button exitLoginButton;
	private Button userProtocolButton;
	private Button userSecretButton;
	private Button userTableButton;
	private Button userDelButton;
	private LinearLayout userLoginLayout;
	private FontTypeFaceAdapter fontAdapter;
	/**
	 * Account-deletion dialog; showMyDialog dismisses and drops any previous one before building a
	 * new one, so at most one is held here.
	 */
	private Dialog dialog = null;

	/**
	 * Shared instance from DownloaderServiceConnection.instance; row buttons start downloads
	 * through it, and it is unbound in onDestroy.
	 */
	private DownloaderServiceConnection Connection;
	private DialogPlus mdialog;
	/**
	 * Codes for mHandler, sent by the logout thread in the order BEGIN, SUCCESS or FAIL, then END.
	 */
	private static final int BEGIN_LOGINOUT = 1;
	private static final int END_LOGINOUT = 2;
	private static final int SUCCESS_LOGOUT = 3;
	private static final int FAIL_LOGOUT = 4;
	RefreshHandler mRefreshHandler ;
	/**
	 * Static with a WeakReference, so a pending delayed message does not keep a strong reference
	 * to the activity.
	 */
	private static class RefreshHandler extends Handler{
		WeakReference<FontManagerActivity> mActivity;
		private RefreshHandler(FontManagerActivity activity){
			mActivity = new WeakReference<FontManagerActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetFontTTFSingleInstance.instance().init();
			// Rebuilds the font singleton before reading its list, so a file copied in by onCreate
			// is picked up; the activity's list (read by row taps and download broadcasts) and the
			// adapter then get the fresh list.
			mActivity.get().fontList = GetFontTTFSingleInstance.instance().getFontArrayList();
			mActivity.get().fontAdapter.setData(mActivity.get().fontList);
			mActivity.get().fontAdapter.notifyDataSetChanged();
			// Drops any other queued message with the same code, so several queued refreshes
			// collapse into one reload.
			removeMessages(msg.what);
		}
		
	}

	/**
	 * Reads the token and username of the logged-in user on a new thread; results reach the views
	 * only through mHandler, because views must be changed on the main thread.
	 */
	public void startLogoutThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(BEGIN_LOGINOUT);
				if (LoginUserManager.loginOut(
						LoginUserManager.getLogingUser().getWebToken(),
						LoginUserManager.getLogingUser().getUsername())) {
					mHandler.sendEmptyMessage(SUCCESS_LOGOUT);
				} else {
					mHandler.sendEmptyMessage(FAIL_LOGOUT);
				}
				// Sent last, so the wait dialog is dismissed after the outcome message; all four
				// messages go to one handler and are handled in the order sent.
				mHandler.sendEmptyMessage(END_LOGINOUT);
			}
		}).start();
	}

	private void clearUserInfo() {
		WeixinUser.Instance().clear(this);
		SYWUser.Instance().clear(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BEGIN_LOGINOUT) {
				// A new DialogPlus is built on each logout and replaces mdialog, which END later
				// dismisses.
				createDialog();
				mdialog.show();
			} else if (msg.what == END_LOGINOUT) {
				mdialog.dismiss();
			} else if (msg.what == SUCCESS_LOGOUT) {
				clearUserInfo();
				// Only the logout button is hidden; userLoginLayout keeps the visibility set in
				// onCreate.
				exitLoginButton.setVisibility(View.INVISIBLE);
				Toast.makeText(FontManagerActivity.this, "退出登录成功!", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == FAIL_LOGOUT) {
				Toast.makeText(FontManagerActivity.this, "退出登录失败!", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private void createDialog() {
		mdialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
				.setGravity(Gravity.CENTER).create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_black(this);
		// Handles a font file opened from another app; its path is resolved from the intent's data
		// URI.
		if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
			String ttfpathCopy = MyUriUtils.getPathBellowKITKAT_FromUri(this,
					getIntent().getData(), getIntent());
			Log.d("zzd", "ttf path is:" + ttfpathCopy);
			File ttfCopyFile = new File(ttfpathCopy);
			String copyfilestring = AllConstanceData
					.getNamePath(AllConstanceData.FontTypeFacePathName)
					+ File.separator + ttfCopyFile.getName();
			File copyFile = new File(copyfilestring);
			// A file with the same name already in the font folder is never overwritten, and no
			// refresh is scheduled.
			if (copyFile.exists()) {
				Log.d("zzd", "ERROR: ttf File already exists!");
			} else {
				if (ttfCopyFile.exists()) {
					Log.d("zzd", "ttf File name is:" + ttfCopyFile.getName());
					int error = MTTTFUtils
							.copyFile(
									ttfpathCopy,
									AllConstanceData
											.getNamePath(AllConstanceData.FontTypeFacePathName)
											+ File.separator
											+ ttfCopyFile.getName());
					// copyFile reports failure as -1; only a successful copy shows the toast and
					// schedules a refresh.
					if (error == -1) {
						Log.d("zzd", "ERROR: copy ttf File failed");
					} else {
						Toast.makeText(this, "字体文件导入成功!", Toast.LENGTH_SHORT).show();
						// Created only after a successful copy, so mRefreshHandler stays null
						// otherwise; this is why onDestroy checks it for null.
						mRefreshHandler = new RefreshHandler(this);
						// Posted before setContentView and the adapter exist. The handler uses the
						// main looper, so it is delivered only after onCreate returns and
						// fontAdapter is set; the 1500 ms delay comes on top of that.
						mRefreshHandler.sendEmptyMessageDelayed(0, 1500);
					}
				}

			}
		}
		setContentView(R.layout.activity_main_font);
		mFontTypefaceListView = (ListView) findViewById(R.id.font_typeface_setting);
		pictureSavePathTextView = (TextView) findViewById(R.id.save_picture_path_setting);
		videoSavePathTextView = (TextView) findViewById(R.id.save_video_path_setting);
		versionNameTextView = (TextView) findViewById(R.id.version_name_setting);
		userLoginLayout = (LinearLayout) findViewById(R.id.user_login_layout);

		// 保存 图片 视频的地址
		pictureSavePathTextView.setText(getResources().getString(
				R.string.save_pic_path)
				+ AllConstanceData
						.getNamePath(AllConstanceData.PicturePathName));
		videoSavePathTextView.setText(getResources().getString(
				R.string.save_video_path)
				+ AllConstanceData
						.getNamePath(AllConstanceData.VideoPathName));

		backButton = (Button) findViewById(R.id.back_font);
		exitLoginButton = (Button) findViewById(R.id.exit_login_setting);

		userProtocolButton = (Button) findViewById(R.id.user_privacy);
		userSecretButton = (Button) findViewById(R.id.user_secret);
		userTableButton = (Button) findViewById(R.id.user_table);
		userDelButton = (Button) findViewById(R.id.del_user);
		fontGuideTextView = (TextView) findViewById(R.id.font_guide);

		// The same list object goes to the adapter and to the row-tap and broadcast code below.
		fontList = GetFontTTFSingleInstance.instance().getFontArrayList();
		fontAdapter = new FontTypeFaceAdapter(this, fontList,
				R.layout.font_horizontal_list_item);
		mFontTypefaceListView.setAdapter(fontAdapter);

		fontGuideTextView.setText(getResources().getString(R.string.font_guide)
				+ AllConstanceData
						.getNamePath(AllConstanceData.FontTypeFacePathName));

		Connection = DownloaderServiceConnection.instance(this);
		bindService(new Intent(getApplicationContext(), DownloadService.class),
				Connection, BIND_AUTO_CREATE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(DownloadService.DOCIN_ACTION_DOWN);
		// The flagged overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app, which is where the download service's action comes from.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadIntent, mFilter,RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(broadIntent, mFilter);
		}

		// listview点击事件
		mFontTypefaceListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads fontList at tap time, so after a refresh the position indexes the
						// new list.
						Toast.makeText(
								FontManagerActivity.this,
								fontList.get(position).getFontAbsolutePath(),
								Toast.LENGTH_SHORT).show();
					}
				});

		userDelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog();
			}
		});

		// 按返回键返回
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		exitLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogoutThread();
			}
		});
		// Login state is checked once here; the layout is not updated again while the screen stays
		// open.
		if (LoginUserManager.isLogin()) {
			userLoginLayout.setVisibility(View.VISIBLE);
		} else {
			userLoginLayout.setVisibility(View.INVISIBLE);
		}
		userSecretButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FontManagerActivity.this,
						AboutPrivacyActivity.class);
				startActivity(intent);
			}
		});
		userProtocolButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FontManagerActivity.this,
						UserProtocolActivity.class);
				startActivity(intent);
			}
		});
		userTableButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FontManagerActivity.this,
						AboutTableActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		prepareFolder();
	}

	protected void showMyDialog() {
		String title = getResources().getString(R.string.dialog_title);
		String[] messages = new String[] { "警告：注销账号将彻底清除此账号的一切信息，请谨慎决定！请您联系用户客服微信:13000000000注销账号。", };
		// nextInt(1) can only return 0, so messages[num] is always the single entry and color is
		// 0.
		int num = new Random().nextInt(1);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		int color = num % 2;
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(messages[num]);
		// This button only shows a toast; the code here takes no action on the account.
		builder.setBackButton("确定注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(FontManagerActivity.this,
						"请联用户客服微信:13000000000注销!", Toast.LENGTH_LONG).show();
			}
		});

		builder.setConfirmButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the field only if the dialog is still showing, so a dialog closed another
				// way stays referenced until the next showMyDialog.
				if (FontManagerActivity.this.dialog != null) {
					if (FontManagerActivity.this.dialog.isShowing()) {
						FontManagerActivity.this.dialog.dismiss();
						FontManagerActivity.this.dialog = null;
					}
				}
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result as the back button: RESULT_OK with an empty intent, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class FontTypeFaceAdapter extends MyAbstractAdapter<FontInfo> {
		protected ArrayList<FontInfo> mSelectedImage = new ArrayList<FontInfo>();
		/**
		 * Alias for the adapter, so the row click listener can call notifyDataSetChanged on the
		 * adapter and not on the listener.
		 */
		FontTypeFaceAdapter fontTypeAdapter = this;

		public FontTypeFaceAdapter(Context context, List<FontInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		public ArrayList<FontInfo> getSelectArrayList() {
			return mSelectedImage;
		}

		public void setSelectArrayList(ArrayList<FontInfo> mSelectedImage) {
			this.mSelectedImage = mSelectedImage;
		}

		@Override
		public void convert(com.dordenor.doushang.ui.view.ViewHolder helper, FontInfo item, int position) {

			TemplateTextView mTextView = (TemplateTextView) helper.getView(R.id.font_name);
			Button mButton = (Button) helper.getView(R.id.download_ttf);
			// Re-enabled on each bind because list rows are reused, and a row bound earlier for a
			// downloading item may have been disabled.
			mButton.setEnabled(true);
			if (item.url == null) {// 检查更多里面是否有已经新加入的字体，里面没有
				mButton.setText(getResources().getString(R.string.unuse));
				if (MTTTFUtils.checkTTFisUsing(FontManagerActivity.this, item)) {
					mButton.setText(getResources().getString(R.string.using));
				}
			} else {// 更多里面有内容，检查本地是否下载好，没下载好显示下载中或者下载内容
				if (item.isDownloading) {
					mButton.setText(getResources()
							.getString(R.string.downloading));
					mButton.setEnabled(false);
				} else {
					if (MTTTFUtils.checkTTFExistInLocal(item)) {// 本地是否存在
						mButton.setText(getResources().getString(
								R.string.unuse));
						if (MTTTFUtils.checkTTFisUsing(FontManagerActivity.this, item)) {
							mButton.setText(getResources().getString(
									R.string.using));
						}
					} else {
						mButton.setText(getResources().getString(
								R.string.download));
					}
				}
			}
			// The preview uses the font file only when it exists locally; otherwise the default
			// typeface is set so a reused row drops the previous item's font.
			if (MTTTFUtils.checkTTFExistInLocal(item)) {
				mTextView.setMyTypeface(item.getFontAbsolutePath());
			} else {
				mTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			}
			mTextView.setText(item.showName);
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a downloaded font, a tap switches the watermark font: if this font is in
					// use it goes back to "/Default", otherwise this file's path is saved.
					if (item.isDownloading
							|| MTTTFUtils.checkTTFExistInLocal(item)) {// 已经下载，检查是否更改字体
						if (MTTTFUtils.checkTTFisUsing(FontManagerActivity.this, item)) {
							MyConfig.setDefautWaterFontTypeface(
									FontManagerActivity.this,
									"/Default");
							mButton.setText(getResources().getString(
									R.string.unuse));

						} else {
							MyConfig.setDefautWaterFontTypeface(
									FontManagerActivity.this,
									item.getFontAbsolutePath());
							mButton.setText(getResources().getString(
									R.string.using));
						}
					} else {// 未下载，开启下载
						// The flag and label are set at once, so the row shows downloading before
						// the service's BEGIN broadcast arrives.
						Connection.beingDownload(item.url, item.dir,
								item.downloadFileName);
						mButton.setText(getResources().getString(
								R.string.downloading));
						item.isDownloading = true;
						mButton.setEnabled(false);
					}
					// Redraws all rows, so a row that said "using" before the switch checks
					// checkTTFisUsing again and updates.
					fontTypeAdapter.notifyDataSetChanged();

				}
			});

			mButton.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(mContext, item.getFontAbsolutePath(),
							Toast.LENGTH_SHORT).show();
					return true;
				}
			});

		}

	}

	private BroadcastReceiver broadIntent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent mIntent) {
			// The "name" extra holds the download file name that checkInstallList matches against
			// each FontInfo's downloadFileName.
			String mAction = mIntent.getStringExtra("name");
			int tag = mIntent.getIntExtra("tag", -1);
			if (tag == DownloadService.BEGIN_DOWNLOAD) {
				checkInstallList(mAction, true);
				String currName = getResources().getString(
						R.string.begin_download)
						+ mAction;
				Toast.makeText(FontManagerActivity.this, currName,
						Toast.LENGTH_SHORT).show();
			} else if (tag == DownloadService.END_DOWNLOAD) {
				// Clearing the flag lets convert go back to checking for the local file, which now
				// shows the font's label and its preview typeface.
				checkInstallList(mAction, false);
				String currName = getResources().getString(
						R.string.success_download)
						+ mAction;
				// Hands the current fontList to the adapter again before redrawing, so the adapter
				// draws from this list even after a refresh has replaced it.
				fontAdapter.setData(fontList);
				fontAdapter.notifyDataSetChanged();
				Toast.makeText(FontManagerActivity.this, currName,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void checkInstallList(String name, boolean is) {
		for (int i = 0; i < fontList.size(); i++) {
			// Match ignores case. Every entry with that file name gets the flag, and nothing
			// changes when no entry matches.
			if (name.equalsIgnoreCase(fontList.get(i).downloadFileName)) {
				fontList.get(i).isDownloading = is;
			}
		}
	}

	/**
	 * 解绑
	 */
	@Override
	protected void onDestroy() {
		// Matches the bindService and registerReceiver calls made unconditionally in onCreate;
		// removing the refresh messages stops a delayed reload from running after the screen is
		// gone.
		unbindService(Connection);
		unregisterReceiver(broadIntent);
		if (mRefreshHandler != null) {
			mRefreshHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
