/*
 * A camera screen on CameraGLSurfaceView that shows a filtered live preview and takes photos with
 * the current filter config and intensity, plus flash, camera switching, tap-to-focus and a
 * picture-size popup. onCreate wires every control and builds one filter button per entry of the
 * effect arrays; each button sets mCurrentConfig, which takePicture then reuses. A captured bitmap
 * is saved to a generated jpg path, the path is stored in shared preferences, and mHandler shows
 * the bitmap as the latest photo; that stored path is decoded again at the next onCreate.
 * Supported sizes are read from CameraInstance one second after creation and three seconds after
 * each switch, and the size popup needs them. onPause stops the camera and releases the view,
 * onResume resumes the view.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.FinishDealActivity;
import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.FileUtils;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;

/**
 * 自定义相机拍照界面
 */
public class TakePhotoActivity extends BaseCGEActivity {
	public static final String LOG_TAG = "wysaid";
	/**
	 * Updated by each filter button and passed to takePicture, so the saved photo uses the same
	 * filter as the preview.
	 */
	private String mCurrentConfig = "";
	private LinearLayout mTakePicBtn;
	private LinearLayout mFilterButton;
	private RelativeLayout mFilterLayout;
	private RelativeLayout mHaveButton;
	private ImageView mThunbnailView;
	private ImageView mHavePicImageView;
	private ImageView mSizeSizeImageView;
	private SeekBar seekBar;
	private Button backButton;
	private Button flashBtn;
	private Button switchBtn;
	/**
	 * Index of the last filter button pressed, parsed from that button's tag.
	 */
	private int index;

	private RelativeLayout mTopTitleLayout;
	private CameraGLSurfaceView mCameraView;
	/**
	 * Set in onCreate and cleared in onDestroy; it points at the most recently created live instance.
	 */
	public static TakePhotoActivity mCurrentInstance;

	private PopupWindow settingPopupWindow;
	private List<Camera.Size> pictureSizeList;// 照片尺寸
	private List<Camera.Size> previewSizeList;// 显示尺寸
	private ArrayList<String> pictureSizeStringList;

	private final double SCREEN_SIZE_3_4 = 0.75;
	private final double SCREEN_SIZE_1_1 = 1.0f;
	/**
	 * Filter strength from 0 to 1, taken from seekBar progress divided by 100 and sent both to the
	 * preview and to takePicture.
	 */
	private float intensity = 1.0f;
	/**
	 * What codes handled by mHandler: a finished capture, and a request to read the camera's
	 * supported sizes.
	 */
	private final int HAVE_DEAL_PICTURE_SUCCESS = 1;
	private final int GET_CAMERA_SURPPORT_SIZE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);

		mTakePicBtn = (LinearLayout) findViewById(R.id.takePicBtn);
		mCameraView = (CameraGLSurfaceView) findViewById(R.id.myGLSurfaceView);
		mCameraView.presetCameraForward(true);
		mCameraView.setZOrderOnTop(true);
		mCameraView.setZOrderMediaOverlay(true);
		mCameraView.setFilterWithConfig(mCurrentConfig);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		mTopTitleLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mFilterButton = (LinearLayout) findViewById(R.id.filterPicBtn);
		mFilterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
		mHaveButton = (RelativeLayout) findViewById(R.id.havePicBtn);
		mThunbnailView = (ImageView) findViewById(R.id.imagePreview);
		mHavePicImageView = (ImageView) findViewById(R.id.have_pic_imageview);
		mSizeSizeImageView = (ImageView) findViewById(R.id.size_size);
		backButton = (Button) findViewById(R.id.back_photo);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click toggles only between GONE and VISIBLE; any other visibility leaves the
				// layout unchanged.
				if (mFilterLayout.getVisibility() == View.GONE) {
					mFilterLayout.setVisibility(View.VISIBLE);
				} else if (mFilterLayout.getVisibility() == View.VISIBLE) {
					mFilterLayout.setVisibility(View.GONE);
				}
			}
		});

		mSizeSizeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size lists stay null until GET_CAMERA_SURPPORT_SIZE is handled about one
				// second after onCreate, so an early tap only shows a wait message.
				if (pictureSizeStringList != null && pictureSizeStringList.size() > 0) {
					showSettingPopupWindow(pictureSizeStringList);
				} else {
					Toast.makeText(TakePhotoActivity.this, "稍等，相机没有初始化完成.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/* 照片处理完成 */
		mHaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TakePhotoActivity.this,
						FinishDealActivity.class);
				startActivity(intent);
			}
		});
		mTakePicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showText("拍照处理中...");
				// The result reaches the views only through mHandler and showText, which posts to
				// the view, so this callback never sets a view itself.
				mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {

					@Override
					public void takePictureOK(Bitmap bmp) {
						if (bmp != null) {
							// The file name is the root data directory, a separator, and a name
							// FileUtils builds from PREFIX_VIDEO with a jpg extension.
							String name = AllConstanceData
									.getNamePath(AllConstanceData.RootPathName)
									+ File.separator
									+ FileUtils.generateFileName(
											FileUtils.PREFIX_VIDEO, "jpg");
							// Storing the path lets the next onCreate show this photo as the
							// latest one.
							SharedPreferencesUtils
									.setDefaultCurrentCameraPhotoPath(
											TakePhotoActivity.this, name);
							ImageUtil.saveBitmap(bmp, name);
							Message message = new Message();
							message.obj = bmp;
							message.what = HAVE_DEAL_PICTURE_SUCCESS;
							mHandler.sendMessage(message);
						} else {
							showText("拍照保存失败!");
						}
					}
				}, null, mCurrentConfig, intensity, true);
			}
		});
		/* 以保存照片显示 */
		String photoFacePath = SharedPreferencesUtils
				.getDefaultCurrentCameraPhotoPath(this);
		// BitmapFactory.decodeFile returns null when the file is gone or cannot be decoded, and
		// setting a null bitmap leaves the view empty.
		if (photoFacePath != null) {
			Bitmap photoBmp = BitmapFactory.decodeFile(photoFacePath);
			mHavePicImageView.setImageBitmap(photoBmp);
		}
		// 滤镜处理
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.menuLinearLayout);
		// One 100 by 100 pixel button per effectBackground entry, with its index stored as a
		// string tag; effectTitle and effectConfigs are indexed by the same i, so they must be at
		// least as long.
		for (int i = 0; i != effectBackground.length; ++i) {
			// 创建布局
			RelativeLayout layout = new RelativeLayout(this);
			// 创建图片内容
			Button image_fun = new Button(this);
			image_fun.setOnClickListener(mFilterSwitchListener);
			image_fun.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
					100, 100));
			image_fun.setTag("" + i);
			image_fun.setBackgroundResource(effectBackground[i]);
			layout.addView(image_fun);
			// 文字描述内容
			TextView textDetail = new TextView(this);
			textDetail.setLayoutParams(new LinearLayout.LayoutParams(100,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textDetail.setTextSize(10.0f);
			textDetail.setTextColor(Color.BLACK);
			textDetail.setGravity(Gravity.CENTER);
			textDetail.setText(effectTitle[i]);
			textDetail.setBackgroundColor(Color.parseColor("#44ffffff"));
			layout.addView(textDetail);
			linearLayout.addView(layout);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {
				// With the default maximum of 100, progress 50 gives intensity 0.5 and progress
				// 100 gives 1.0.
				intensity = progress / 100.0f;
				mCameraView.setFilterIntensity(intensity);
			}
		});

		// Published here and cleared in onDestroy only if it still points at this instance.
		mCurrentInstance = this;

		switchBtn = (Button) findViewById(R.id.switch_camera);
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCameraView.switchCamera();
				if (mCameraView.isCameraBackForward()) {
					// The flash button is offered only for the back camera.
					flashBtn.setVisibility(View.VISIBLE);
				} else {
					flashBtn.setVisibility(View.GONE);
				}
				// After a switch the sizes are read again three seconds later, since the newly
				// opened camera reports its own supported sizes.
				mHandler.sendEmptyMessageDelayed(GET_CAMERA_SURPPORT_SIZE, 3000);
			}
		});

		flashBtn = (Button) findViewById(R.id.flash);
		flashBtn.setOnClickListener(new View.OnClickListener() {

			// The index persists in the listener between clicks, so presses cycle auto, on, off,
			// torch; the first press applies auto.
			int flashIndex = 0;
			final String[] flashModes = { Camera.Parameters.FLASH_MODE_AUTO,
					Camera.Parameters.FLASH_MODE_ON,
					Camera.Parameters.FLASH_MODE_OFF,
					Camera.Parameters.FLASH_MODE_TORCH, };

			private final int flashPics[] = {
					R.drawable.ic_camera_top_bar_flash_auto_click,
					R.drawable.ic_camera_top_bar_flash_on_click,
					R.drawable.ic_camera_top_bar_flash_off_click,
					R.drawable.ic_camera_top_bar_flash_torch_click };

			@Override
			public void onClick(View v) {
				mCameraView.setFlashLightMode(flashModes[flashIndex]);
				flashBtn.setBackgroundResource(flashPics[flashIndex]);
				// Advances after applying, wrapping to 0: with index 3, torch is applied, then 4 %
				// 4 gives 0 so the next press is auto again.
				flashIndex = ++flashIndex % flashModes.length;
			}
		});

		// The thumbnail stays hidden; the latest photo is shown in mHavePicImageView instead.
		mThunbnailView.setVisibility(View.INVISIBLE);

		// Sets the flash button's starting visibility from the camera facing chosen at startup.
		if (mCameraView.isCameraBackForward()) {
			flashBtn.setVisibility(View.VISIBLE);
		} else {
			flashBtn.setVisibility(View.GONE);
		}

		mCameraView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					Log.i(LOG_TAG, String.format("Tap to focus: %g, %g",
							event.getX(), event.getY()));

					// The tap is turned into fractions of the view size: a tap at (540, 960) on a
					// 1080 by 1920 view gives (0.5, 0.5).
					final float focusX = event.getX() / mCameraView.getWidth();
					final float focusY = event.getY() / mCameraView.getHeight();

					mCameraView
							.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {

								@Override
								public void onAutoFocus(boolean success,
										Camera arg1) {
									if (success) {
										Log.e(LOG_TAG, String.format(
												"Focus OK, pos: %g, %g",
												focusX, focusY));
									} else {
										Log.e(LOG_TAG, String.format(
												"Focus failed, pos: %g, %g",
												focusX, focusY));
										// When focusing on the point fails, the camera falls back
										// to continuous video focus.
										mCameraView
												.cameraInstance()
												.setFocusMode(
														Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
									}
								}
							});
				}
				// Returning true consumes the whole gesture, so later events of that touch also
				// reach this listener.
				return true;
			}
		});
		// Sizes are read one second after creation, which is why the size button first shows a
		// wait message.
		mHandler.sendEmptyMessageDelayed(GET_CAMERA_SURPPORT_SIZE, 1000);
	}

	// 弹出窗口设置照片尺寸
	private void showSettingPopupWindow(List<String> sizeStringList) {
		// Any earlier popup is dismissed and dropped first, so at most one size popup is shown.
		if (settingPopupWindow != null) {
			if (settingPopupWindow.isShowing())
				settingPopupWindow.dismiss();
			settingPopupWindow = null;
		}
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.layout_camera_popupwindow, null);
		contentView.setBackgroundColor(Color.parseColor("#ff8181"));
		// The popup is 500 by 500 pixels; its content is set to the inflated list layout just
		// below.
		settingPopupWindow = new PopupWindow(
				findViewById(R.id.take_photo_relativelayout), 500, 500);
		settingPopupWindow.setContentView(contentView);
		ListView lv = (ListView) contentView
				.findViewById(R.id.picture_size_settings);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sizeStringList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(lvLis);

		// A non-null background together with focusable true lets the back key and outside touches
		// dismiss the popup.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		settingPopupWindow.setBackgroundDrawable(cd);
		settingPopupWindow.setFocusable(true);
		settingPopupWindow.showAsDropDown(mTopTitleLayout);
	}

	// 列表事件
	private AdapterView.OnItemClickListener lvLis = new AdapterView.OnItemClickListener() {

		// 选择一种尺寸显示相片
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes pictureSizeStringList and pictureSizeList together; both were
			// read in the same handler call, so their order must match.
			final int m = arg2;
			Toast.makeText(TakePhotoActivity.this,
					"选择了" + pictureSizeStringList.get(m), Toast.LENGTH_SHORT)
					.show();
			// CameraInstance picks a preview size from previewSizeList that fits the chosen
			// picture size, and both are applied to the view at once.
			Camera.Size s = CameraInstance.getInstance()
					.calculatePerfectSizeForPreview(pictureSizeList.get(m),
							previewSizeList);
			mCameraView.switchCameraSizeSize(pictureSizeList.get(m), s);
			if (settingPopupWindow != null) {
				settingPopupWindow.dismiss();
				settingPopupWindow = null;
			}
		}
	};

	@Override
	public void onDestroy() {
		// A newer instance may already have replaced the static reference, so it is cleared only
		// when it still points here.
		if (mCurrentInstance == this) {
			mCurrentInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is stopped first, then the view releases its resources and pauses its GL
		// rendering.
		CameraInstance.getInstance().stopCamera();

		Log.i(LOG_TAG, "activity onPause...");

		mCameraView.release(null);
		mCameraView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCameraView.onResume();
	}

	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The captured bitmap becomes the latest-photo preview; the file was already written
			// in the capture callback.
			if (msg.what == HAVE_DEAL_PICTURE_SUCCESS) {
				Bitmap photoBmp = (Bitmap) msg.obj;
				mHavePicImageView.setImageBitmap(photoBmp);
				showText("拍照处理保存成功!");
			} else if (msg.what == GET_CAMERA_SURPPORT_SIZE) {
				// The three lists are read together so the popup text, picture sizes and preview
				// sizes come from the same camera.
				pictureSizeStringList = CameraInstance.getInstance()
						.getAllSupportedSizeListString();
				pictureSizeList = CameraInstance.getInstance()
						.getAllSupportedPictureSize();
				previewSizeList = CameraInstance.getInstance()
						.getAllSupportedPreviewSize();
 			}
		}
	};

	private void showText(final String text) {
		// Posting to the view's message queue runs the toast on the UI thread whatever thread
		// calls showText.
		mCameraView.post(new Runnable() {
			@Override
			public void run() {
				MsgUtil.toastMsg(TakePhotoActivity.this, text);
			}
		});
	}

	public void customFilterClicked(View btn) {
		// Cycles through the native custom filters: with four filters an index of 3 becomes 0.
		customFilterIndex = ++customFilterIndex
				% CGENativeLibrary.cgeGetCustomFilterNum();

		// queueEvent runs on the view's GL thread, where the native filter is created and handed
		// to the recorder.
		mCameraView.queueEvent(new Runnable() {

			@Override
			public void run() {
				long i = CGENativeLibrary.cgeCreateCustomNativeFilter(
						customFilterIndex, 1);
				mCameraView.getRecorder().setNativeFilter(i);
			}
		});
	}

	int customFilterIndex = 0;

	private View.OnClickListener mFilterSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set as the button's index string when the filter buttons were built.
			String tag = (String) (((Button) v).getTag());
			index = Integer.parseInt(tag);
			mCameraView.setFilterWithConfig(effectConfigs[index]);
			mCurrentConfig = effectConfigs[index];
			// If the slider was not already at 100, its change listener resets intensity to 1.0
			// for the new filter.
			seekBar.setProgress(100);
		}
	};

	/**
	 * Held so both dialog buttons can dismiss it and clear the reference.
	 */
	private Dialog dialog = null;

	protected void showCommentDialog() {
		com.dordenor.doushang.camera.view.AppQuitDialog.Builder builder = new com.dordenor.doushang.camera.view.AppQuitDialog.Builder(
				this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));

		builder.setBackButton(
				getResources().getString(R.string.comment_sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed and cleared before the store page is opened.
						TakePhotoActivity.this.dialog.dismiss();
						TakePhotoActivity.this.dialog = null;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.dongman.camera"));
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(),
									R.string.no_market_installed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.setConfirmButton(
				getResources().getString(R.string.comment_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TakePhotoActivity.this.dialog.dismiss();
						TakePhotoActivity.this.dialog = null;
					}
				});

		// Stored in the field before showing, since both button handlers dismiss it through that
		// field.
		dialog = builder.createQuitDialog();
		dialog.show();
	}
}
