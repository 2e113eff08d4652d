/*
 * Drives a screen where the user marks areas on a picture with a pen and has them repaired, then
 * saves the result. The picture path comes from the launching intent or from a picker activity,
 * and it is drawn into the paint view only once that view has a size. Saving runs on a worker
 * thread that posts Begin, Success or Error codes to a handler on the main thread; the handler
 * shows and dismisses a waiting dialog and toasts the outcome. Saves are counted against a stored
 * quota, and after it is used up they continue only once the user has accepted the comment dialog.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.UriUtil;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.welvevia.kuaiqu.view.PaintMatMaskDrawView;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.syvolin.utils.MyCatchException;

import java.util.ArrayList;

public class InpaintActivity extends MyCatchException {
	private PaintMatMaskDrawView mPaintMatMaskDrawView;
	private Button mPressDealButton;
	private ImageButton mBackButton;
	private ImageButton mSaveButton;
	private Button mSelectPictureButton;
	private SeekBar mPensizeSeekBar;

	private Button mPensizeButton;

	private Dialog waitingProgresDialog;
	/**
	 * Message codes shared by the save thread and the handler; they must stay distinct, because
	 * the handler compares msg.what against each one in turn.
	 */
	private int Begin = 0;
	private int Success = 1;
	private int Error = 2;
	private Dialog dialog = null;
	private Dialog comment_dialog = null;
	private String picturePath = null;
	private int LOAD_FROM_GALLERY = 11;

	/**
	 * Created during field initialisation, so it handles messages on the main thread, where
	 * dialogs and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Begin) {
				waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(
						InpaintActivity.this, "正在保存，请稍等!");
				waitingProgresDialog.show();
			} else if (msg.what == Success) {
				// Success and Error assume Begin already created the dialog; this holds because
				// the save thread always sends Begin first and the handler processes messages in
				// the order they were sent.
				waitingProgresDialog.dismiss();
				Toast.makeText(InpaintActivity.this, "保存成功！", Toast.LENGTH_SHORT)
						.show();
				GetImageFolderSingleInstance.Instance(InpaintActivity.this)
						.flashInit();
			} else if (msg.what == Error) {
				waitingProgresDialog.dismiss();
				Toast.makeText(InpaintActivity.this, "保存失败！", Toast.LENGTH_SHORT)
						.show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Warning dialog with a single button; the listener closes it through the field and then
	 * clears the field.
	 */
	protected void showDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.warm_title));
		builder.setMessage(getResources().getString(R.string.warm_message));
		builder.setBackButton(
				getResources().getString(R.string.warm_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InpaintActivity.this.dialog.dismiss();
						InpaintActivity.this.dialog = null;
					}
				});
		dialog = builder.createQuitDialog();
		dialog.show();
	}

	/**
	 * Accepting stores the comment flag as 1 before opening the store page, so later saves skip
	 * this dialog even if no store app is installed and the toast is shown instead.
	 */
	protected void showCommentDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(
				getResources().getString(R.string.comment_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KuaiquConfig.setInpaintComment(InpaintActivity.this, 1);
						InpaintActivity.this.comment_dialog.dismiss();
						InpaintActivity.this.comment_dialog = null;
						try {
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW);
							marketIntent.setData(Uri
									.parse("market://details?id=com.dordenor.doushang"));
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(),
									R.string.no_market_installed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setConfirmButton(
				getResources().getString(R.string.comment_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InpaintActivity.this.comment_dialog.dismiss();
						InpaintActivity.this.comment_dialog = null;
					}
				});
		comment_dialog = builder.createQuitDialog();
		comment_dialog.show();
	}

	/**
	 * Runs the possibly slow save off the main thread; dirpath is final because the anonymous
	 * Runnable captures it.
	 */
	private void saveBitmap(final String dirpath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(Begin);
				if (mPaintMatMaskDrawView.pressSaveMat(dirpath)) {
					handler.sendEmptyMessage(Success);
				} else {
					handler.sendEmptyMessage(Error);
				}
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		L.l("=======on Focus changed====");
		mPaintMatMaskDrawView.setViewWidthHeight(
				mPaintMatMaskDrawView.getWidth(), mPaintMatMaskDrawView.getHeight());

		if (picturePath != null) {
			mPaintMatMaskDrawView.setBackgroundBitmap(
					BitmapFactory.decodeFile(picturePath),
					AbstractDrawView.SHOW_TYPE.SCALE,
					AbstractDrawView.POSITION.CENTER_CENTER);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_black(this);
		setContentView(R.layout.inpaint_main_activity);
		mPaintMatMaskDrawView = (PaintMatMaskDrawView) findViewById(R.id.paintMat);
		mPressDealButton = (Button) findViewById(R.id.sure);
		mBackButton = (ImageButton) findViewById(R.id.back_inpaint);
		mSaveButton = (ImageButton) findViewById(R.id.save_inpaint);
		mSelectPictureButton = (Button) findViewById(R.id.select_picture_inpaint);
		mPensizeSeekBar = (SeekBar) findViewById(R.id.pensize_seekbar);
		// seekBarListener is a field initialiser, so it already exists when it is registered here.
		// Registering it before setProgress means setProgress reports the view's current pen size
		// straight back to the view.
		mPensizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mPensizeButton = (Button) findViewById(R.id.penSize);
		mPensizeSeekBar.setProgress(mPaintMatMaskDrawView.getPenSize());
		mPensizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any state other than INVISIBLE, including GONE, becomes INVISIBLE on the first
				// tap.
				if (mPensizeSeekBar.getVisibility() == View.INVISIBLE) {
					mPensizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					mPensizeSeekBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is raised before the background save finishes and whether or not it
				// succeeds. For example, with 0 saves stored the toast reports attempt 1, the save
				// starts, and 1 is stored.
				if (KuaiquConfig.getInpaintSaveCount(InpaintActivity.this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
					int count = KuaiquConfig
							.getInpaintSaveCount(InpaintActivity.this) + 1;
					Toast.makeText(
							InpaintActivity.this,
							"您有" + KuaiquConfig.MAX_SAVE_VIDEO_COUNT + "次去图片水印机会，这是第"
									+ count + "次试用", Toast.LENGTH_SHORT).show();
					saveBitmap(AllConstanceData
							.getNamePath(AllConstanceData.PicturePathName));
					KuaiquConfig.setInpaintSaveCount(InpaintActivity.this,
							count);
				} else {
					// Once the quota is reached, saving goes on only after the comment flag has
					// been set through the comment dialog.
					if (KuaiquConfig.getInpaintComment(InpaintActivity.this) == false) {
						showCommentDialog();
					} else {
						saveBitmap(AllConstanceData
								.getNamePath(AllConstanceData.PicturePathName));
					}
				}

			}
		});
		mPressDealButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repair is skipped until the user has drawn at least one stroke; otherwise a
				// toast prompts them to mark the area first.
				if (mPaintMatMaskDrawView.getHaveLine()) {
					mPaintMatMaskDrawView.pressDealMat();
				} else {
					Toast.makeText(InpaintActivity.this, "请先涂鸦标识需要修复的位置",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSelectPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InpaintActivity.this,
						SelectOriginalPicturesActivity.class);
				// The tag lets the picker know which screen started it; the result comes back
				// through onActivityResult under LOAD_FROM_GALLERY.
				intent.putExtra("activity_tag", "inpaint_activity");
				startActivityForResult(intent, LOAD_FROM_GALLERY);
			}
		});

		int openTime = KuaiquConfig.getInpaintOpenTime(this);
		// Each showing raises the stored count, so starting from a stored 0 the warning appears on
		// four openings and then stops.
		if (openTime <= 3) {
			openTime++;
			KuaiquConfig.setInpaintOpenTime(this, openTime);
			showDialog();
		}
		initData();
	}

	
	/**
	 * Only records the path; drawing waits for onWindowFocusChanged. A non-view intent without the
	 * "All" bundle or with an empty list leaves picturePath null, so no background is drawn.
	 */
	private void initData() {
		if (getIntent() != null) {
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				// file:// gives its decoded path; content:// is resolved to a readable file.
				picturePath = UriUtil.getFilePathByUri(this, getIntent().getData());
			} else {
				Bundle bundle = getIntent().getBundleExtra("All");
				if (bundle != null) {
					ArrayList<String> allselected = bundle.getStringArrayList("AllSelected");
					if (allselected.size() > 0) {
						picturePath = allselected.get(0);
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean adjustUserRules() {
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!LoginUserManager.isVIP()) {
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!RulesAccessManager
				.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager
						.getLogingUser().getRules(), LoginUserManager
						.getLogingUser().getWebToken()))) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * current keeps the last progress so that onStopTrackingTouch can toast and apply the final
	 * value.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		int current = 0;

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
			current = progress;
			mPaintMatMaskDrawView.setPenSize(current);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Toast.makeText(InpaintActivity.this.getApplicationContext(),
					"" + current, Toast.LENGTH_SHORT).show();
			mPaintMatMaskDrawView.setPenSize(current);

		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only result code 1 with a non-empty image_path replaces the background (the picker
			// sends "" when nothing was picked). The image is scaled and centred.
			if (requestCode == LOAD_FROM_GALLERY && resultCode == 1) {
				String picked = data.getStringExtra("image_path");
				if (picked == null || picked.isEmpty()) {
					Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
				} else {
					// Storing the path means the next focus change redraws this picture rather
					// than the one the screen was opened with.
					picturePath = picked;
					mPaintMatMaskDrawView.setBackgroundBitmap(
							BitmapFactory.decodeFile(picturePath),
							AbstractDrawView.SHOW_TYPE.SCALE,
							AbstractDrawView.POSITION.CENTER_CENTER);	
				}
			}
		}

	};

}
