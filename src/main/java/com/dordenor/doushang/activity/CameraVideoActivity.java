/*
 * Runs a camera screen that previews through a filtered GL view and, depending on a stored mode,
 * either takes a photo or starts and stops a video recording. Camera callbacks send their results
 * to mHandler, which updates the screen on the UI thread. That covers the recording timer,
 * thumbnails and the lists of supported sizes. Once those lists arrive, mHandlerDefaultSize
 * applies a default capture size 100 ms later. Starting or stopping a recording is guarded by
 * isValid, which the start or end callback sets back to true. onPause drops any size reload still
 * queued and remembers it, so onResume can queue it again.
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
import android.view.MenuItem;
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

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.L;
import com.syvolin.utils.SecurityUtil;
import com.dordenor.doushang.R;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.FileUtils;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.FileUtil;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class CameraVideoActivity extends BaseCGEActivity {

	public static final String LOG_TAG = "wysaid";

	/**
	 * Message codes are public because the start and snapshot callback classes in this package
	 * send them to mHandler.
	 */
	public static final int OPEN_FINISH_ACTIVITY = 0;
	public static final int BEGIN_RECORD = 1;
	public static final int UPDATE_RECORD = 2;
	public static final int END_RECORD = 3;
	public static final int UPDATE_VIDEO_IMAGEVIEW = 4;

	/**
	 * Preferred capture size: initDefaultSize uses it when the camera lists exactly 1920x1080, and
	 * otherwise picks the middle entry of the list.
	 */
	private static final int DEFAULT_WIDTH = 1920;
	private static final int DEFAULT_HEIGHT = 1080;
	

	/**
	 * Handled by the same mHandler; 5 and 6 do not clash with the public codes 0 to 4.
	 */
	private final int GET_CAMERA_SUPPORT_SIZE = 5; // 获取摄像头支持的预览和拍照的分辨率
	private final int HAVE_DEAL_PICTURE_SUCCESS = 6; // 拍照编辑完成

	/**
	 * Set in onCreate to a text file under FileUtil.getPath; the start callbacks pass it to
	 * FileUtil.saveTextContent together with recordFilename.
	 */
	public String lastVideoPathFileName;

	private TextView mRecordTextView;

	private RelativeLayout mRecordCameraButton;

	private LinearLayout mFilterCameraVideoButton;

	private Button mBackCameraVideoButton;

	private RelativeLayout mCameraVideoLayout;

	private ImageView mSizeSizeImageView;

	private TextView takePhotoButton; // 拍照
	private TextView takeCameraButton; // 拍相机

	/**
	 * True from BEGIN_RECORD until END_RECORD is handled; while it is true the back and thumbnail
	 * buttons refuse to act and the timer keeps reposting itself.
	 */
	private boolean isRecord = false;

	private RelativeLayout mHaveCameraVideoButton;

	private int index = 0;

	private ImageView mHaveVideoImageView;

	private ImageView mHaveVideoPlayIconImageView;

	private SeekBar mSeekBar;

	/**
	 * Range 0 to 1, from seek bar progress / 100; takePhoto passes it along so a photo uses the
	 * same strength as the preview.
	 */
	private float intensity = 1;// 滤镜强度

	/**
	 * Both are set on every takeVideo or RecordListener click; the snapshot callbacks read
	 * shortFileName and the start callbacks read recordFilename.
	 */
	String recordFilename;
	String shortFileName;

	/**
	 * Filled on GET_CAMERA_SUPPORT_SIZE; the size lists and pictureSizeStringList are indexed by
	 * the same position, so entry i of each must describe the same size.
	 */
	private List<Camera.Size> pictureSizeList;
	private List<Camera.Size> previewSizeList;

	private ArrayList<String> pictureSizeStringList;

	/**
	 * Set at the end of onCreate; onDestroy clears it only if it still points here, so a newer
	 * instance is not wiped by an older one's destroy.
	 */
	public static CameraVideoActivity mCurrentInstance = null;// 返回实例

	private CameraRecordGLSurfaceView mCameraView;

	private Button switchBtn;
	private Button flashBtn;

	/**
	 * Filter config of the last tapped filter button; null until one is tapped. takePhoto uses it
	 * so the saved photo matches the preview.
	 */
	private String mCurrentConfig;

	/**
	 * Holds at most one popup: showSettingPopupWindow discards the old one, and a list click
	 * dismisses it and sets it to null.
	 */
	private PopupWindow settingPopupWindow;

	private RelativeLayout mTopTitleLayout;

	/**
	 * Millisecond values from System.currentTimeMillis despite the names; their difference is the
	 * elapsed recording time.
	 */
	public long current_start_time_sec = 0;
	public long current_end_time_sec = 0;

	/**
	 * Any message runs initDefaultSize; the GET_CAMERA_SUPPORT_SIZE branch posts what=0 here, and
	 * onPause removes it.
	 */
	Handler mHandlerDefaultSize = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initDefaultSize();
		}
	};

	/**
	 * position indexes pictureSizeList; a matching preview size is computed for that picture size,
	 * then used both as the recording size and as the live camera size.
	 */
	private AdapterView.OnItemClickListener lvLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Toast.makeText(CameraVideoActivity.this, "选择了"+pictureSizeStringList.get(position), Toast.LENGTH_SHORT).show();
			Camera.Size previewSize = CameraInstance.getInstance()
					.calculatePerfectSizeForPreview(
							pictureSizeList.get(position), previewSizeList);

			mCameraView
					.presetRecordingSize(pictureSizeList.get(position),
							previewSize);
			
			mCameraView
			.switchCameraSizeSize(pictureSizeList.get(position),
					previewSize);

			// The view is resumed only after both size calls, so it runs with the sizes just set.
			mCameraView.onResume();

			if (settingPopupWindow != null) {
				settingPopupWindow.dismiss();
				settingPopupWindow = null;
			}
		}
	};
	/**
	 * BEGIN_RECORD and UPDATE_RECORD form a timer loop. BEGIN_RECORD stamps the start time and posts
	 * UPDATE_RECORD. UPDATE_RECORD shows the elapsed time and posts itself again after 1 s while
	 * isRecord is true. END_RECORD clears isRecord, so the loop stops at its next tick.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == OPEN_FINISH_ACTIVITY) {

				Toast.makeText(CameraVideoActivity.this, "录制成功，结束",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == UPDATE_RECORD) {

				// Elapsed time is recomputed from the start stamp on each tick, so a late tick
				// does not add drift; for example 65000 ms shows "01:05".
				current_end_time_sec = System.currentTimeMillis();

				String currTime = convertLongTimeToStr((current_end_time_sec-current_start_time_sec));
				
				if (isRecord) {
					mRecordTextView.setText(currTime);
					mHandler.sendEmptyMessageDelayed(UPDATE_RECORD, 1000);
				}
			} else if (msg.what == BEGIN_RECORD) {
				current_start_time_sec = System.currentTimeMillis();
				isRecord = true;
				mHandler.sendEmptyMessage(UPDATE_RECORD);
			} else if (msg.what == END_RECORD) {
				isRecord = false;
				mRecordTextView.setText("");
			} else if (msg.what == UPDATE_VIDEO_IMAGEVIEW) {
				// msg.obj is the Bitmap from a snapshot callback; the visible play icon marks the
				// thumbnail as a video.
				mHaveVideoImageView.setImageBitmap((Bitmap) msg.obj);
				mHaveVideoPlayIconImageView.setVisibility(View.VISIBLE);
			}else if (msg.what == GET_CAMERA_SUPPORT_SIZE) {
				// All three lists are read from the camera together; the default size is then
				// applied 100 ms later through mHandlerDefaultSize.
				pictureSizeStringList = CameraInstance.getInstance()
						.getAllSupportedSizeListString();
				pictureSizeList = CameraInstance.getInstance()
						.getAllSupportedPictureSize();
				previewSizeList = CameraInstance.getInstance()
						.getAllSupportedPreviewSize();
				mHandlerDefaultSize.sendEmptyMessageDelayed(0, 100);
			} else if (msg.what == HAVE_DEAL_PICTURE_SUCCESS) {
				// A photo thumbnail hides the play icon.
				mHaveVideoImageView.setImageBitmap((Bitmap) msg.obj);
				mHaveVideoPlayIconImageView.setVisibility(View.GONE);
				showText("拍照处理保存成功!");
			}
		}
	};

	/**
	 * Returns null before onCreate has run and after this instance is destroyed.
	 */
	public static CameraVideoActivity getInstance() {
		return mCurrentInstance;
	}

	final void showText(final String text) {
		// View.post runs the toast on the UI thread, so camera callbacks can call this method from
		// any thread.
		mCameraView.post(new Runnable() {
			@Override
			public void run() {
				MsgUtil.toastMsg(CameraVideoActivity.this, text);
			}
		});
	}

	// 选择
	private void showSettingPopupWindow(List<String> pizeStringList) {

		// Any earlier popup is closed and dropped before a new one is built.
		if (settingPopupWindow != null) {
			if (settingPopupWindow.isShowing()) {
				settingPopupWindow.dismiss();
			}
			settingPopupWindow = null;
		}
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View pwView = inflater
				.inflate(R.layout.layout_camera_popupwindow, null);
		pwView.setBackgroundColor(Color.parseColor("#ffa2a2"));
		// Fixed 550x550 pixel window, shown below the title bar layout.
		settingPopupWindow = new PopupWindow(
				this.findViewById(R.id.take_photo_relativelayout), 550, 550);
		 settingPopupWindow.setContentView(pwView);
		ListView lv = (ListView) pwView
				.findViewById(R.id.picture_size_settings);
		// Rows show the size strings; lvLis maps the tapped position back into pictureSizeList.
		lv.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, pizeStringList));
		lv.setOnItemClickListener(lvLis);
		ColorDrawable cd = new ColorDrawable(0x000000);
		// 设置弹出窗体的背景
		settingPopupWindow.setBackgroundDrawable(cd);
		// 设置弹出窗体可点击
		settingPopupWindow.setFocusable(true);
		

		
		settingPopupWindow.showAsDropDown(mTopTitleLayout);
	}

	/**
	 * Picks the size: an exact 1920x1080 entry if listed (the last match wins if there are
	 * several), else the middle entry. Any exception is logged and swallowed, and the camera size
	 * is left unchanged.
	 */
	private void initDefaultSize() {
		try {

			if (pictureSizeList.size()>0) {
				if (pictureSizeList!=null) {
					
					int mSize = pictureSizeList.size();
					int isHas = 0;
					int index = 0;
					for (int i = 0; i < mSize; i++) {
						int currentWidth = pictureSizeList.get(i).width;
						int currentHeight = pictureSizeList.get(i).height;
						if (currentWidth == DEFAULT_WIDTH && currentHeight == DEFAULT_HEIGHT) {
							isHas = 1;
							index = i;
						}
					}
					if (isHas==0) {
						// Example: 7 sizes with no 1920x1080 entry gives index 3.
						index = mSize/2;
					}
					
					Camera.Size previewSize = CameraInstance.getInstance()
							.calculatePerfectSizeForPreview(
									pictureSizeList.get(index), previewSizeList);
					mCameraView.presetRecordingSize(pictureSizeList.get(index),
							previewSize);
					mCameraView.switchCameraSizeSize(pictureSizeList.get(index),
							previewSize);
					mCameraView.onResume();
					Toast.makeText(this, "默认设置分辨率："
							+ pictureSizeStringList.get(index), Toast.LENGTH_SHORT)
							.show();
					
				}
			}
		} catch (Exception e) {
			L.l(""+e.toString());
		}

	}

	// 拍照
	private void takePhoto() {
		
		showText("拍照处理中...");

		// The callback receives the filtered photo; on success it saves a JPEG in the video
		// directory and stores its path in preferences so onCreate can reload the thumbnail. It
		// then hands the bitmap to mHandler for the UI update.
		mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback()
		{
			@Override
			public void takePictureOK(final Bitmap bmp)
			{
				if (bmp != null) {
					
					String path = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) 
							+ File.separator + FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, "jpg");
					SharedPreferencesUtils.setDefaultCurrentCameraVideoPath(
							CameraVideoActivity.this, path);
					
					ImageUtil.saveBitmap(bmp, path);
					
					// The Bitmap goes through mHandler so the ImageView is touched only on the UI
					// thread.
					Message msg = new Message();
					msg.obj = bmp;
					msg.what = HAVE_DEAL_PICTURE_SUCCESS;
					mHandler.sendMessage(msg);
				}
				else
				{
					showText("拍照保存失败!");
				}
			}
		}
			, null, mCurrentConfig, intensity, true
		);
	}

	/**
	 * Kept in a field so the button listeners can dismiss it; it is assigned before show.
	 */
	private Dialog dialog;

	/**
	 * Shows a rating dialog. One button opens a store page through ACTION_VIEW, and the other only
	 * closes the dialog; both dismiss it and set dialog to null.
	 */
	protected void showCommentDialog() {

		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(
				CameraVideoActivity.this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(
				getResources().getString(R.string.comment_sure),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						dialog.dismiss();
						dialog = null;

						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.dongman.camera"));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									R.string.no_market_installed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setConfirmButton(
				getResources().getString(R.string.comment_cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						dialog.dismiss();
						dialog = null;
					}
				});
		dialog = builder.createQuitDialog();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_video);

		mRecordCameraButton = (RelativeLayout) findViewById(R.id.camera_recordBtn);
		mBackCameraVideoButton = (Button) findViewById(R.id.back_record_video);

		mHaveCameraVideoButton = (RelativeLayout) findViewById(R.id.haveVideoBtn);
		mHaveVideoImageView = (ImageView) findViewById(R.id.have_video_imageview);
		mHaveVideoPlayIconImageView = (ImageView) findViewById(R.id.play_icon);
		mFilterCameraVideoButton = (LinearLayout) findViewById(R.id.filterCameraVideoBtn);
		mCameraVideoLayout = (RelativeLayout) findViewById(R.id.filter_camera_video_layout);
		mCameraView = (CameraRecordGLSurfaceView) findViewById(R.id.myGLSurfaceView);

		mTopTitleLayout = (RelativeLayout) findViewById(R.id.top_record_video_layout);

		mSizeSizeImageView = (ImageView) findViewById(R.id.size_size);
		
		takePhotoButton = (TextView) findViewById(R.id.take_photo_bt);
		takeCameraButton = (TextView) findViewById(R.id.take_video_bt);
		
		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// 1 为视频，-1为图片
				MyConfig.setIsCameraPicture(CameraVideoActivity.this, -1);
				
				// The selected mode turns white and the other pink, mirroring the value stored in
				// MyConfig.
				takePhotoButton.setTextColor(Color.parseColor("#ffffff"));
				takeCameraButton.setTextColor(Color.parseColor("#fb7c91"));
			}
		});
		
		takeCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// 1 为视频，-1为图片
				MyConfig.setIsCameraPicture(CameraVideoActivity.this, 1);
				
				takeCameraButton.setTextColor(Color.parseColor("#ffffff"));
				takePhotoButton.setTextColor(Color.parseColor("#fb7c91"));
			}
		});

		
		mSizeSizeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The list stays null until the first GET_CAMERA_SUPPORT_SIZE message has run,
				// which happens 100 ms after onCreate or 3 s after a camera switch.
				if (pictureSizeStringList != null && pictureSizeStringList.size()>0) {
					showSettingPopupWindow(pictureSizeStringList);
				}
				else
				{
					Toast.makeText(CameraVideoActivity.this, "稍等，相机没有初始化完成.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		
		// 预设摄像头
		mCameraView.presetCameraForward(true);
		mCameraView.setZOrderOnTop(false);
		mCameraView.setZOrderMediaOverlay(true);

		mCameraView
				.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {

					@Override
					public void createOver(boolean success) {
						if (success) {
							Log.i(LOG_TAG, "view create OK");
						} else {
							Log.e(LOG_TAG, "view create failed!");
						}
					}
				});

		mRecordTextView = (TextView) findViewById(R.id.record_textview);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);

		// Reloads the thumbnail of the last capture; decodeFile returns null for a missing or
		// unreadable file, and the play icon is then hidden.
		String defaultCameraVideoPath = SharedPreferencesUtils
				.getDefaultCurrentCameraVideoPath(this);

		if (defaultCameraVideoPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(defaultCameraVideoPath);
			if (bitmap != null) {
				mHaveVideoImageView.setImageBitmap(bitmap);
				mHaveVideoPlayIconImageView.setVisibility(View.VISIBLE);
			} else {
				mHaveVideoPlayIconImageView.setVisibility(View.GONE);
			}

		} else {
			mHaveVideoPlayIconImageView.setVisibility(View.GONE);
		}

		mBackCameraVideoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isRecord) {
					finish();
				} else {
					Toast.makeText(CameraVideoActivity.this, "先结束录制才能退出！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mFilterCameraVideoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the filter panel between GONE and VISIBLE; any other state is left as it
				// is.
				if (mCameraVideoLayout.getVisibility() == View.GONE) {
					mCameraVideoLayout.setVisibility(View.VISIBLE);

				} else {
					if (mCameraVideoLayout.getVisibility() == View.VISIBLE) {
						mCameraVideoLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		mHaveCameraVideoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isRecord) {
					Intent intent = new Intent(CameraVideoActivity.this,
							FinishedWatermarkActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(CameraVideoActivity.this, "先结束录制才能查看！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRecordCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The mode stored by the two mode buttons decides the action: false from MyConfig
				// takes a photo, true toggles recording.
				if (!MyConfig.getIsCameraPicture(CameraVideoActivity.this)) {
					takePhoto();
				}
				else
				{
					takeVideo();
				}
			}
		});

		LinearLayout haveXml = (LinearLayout) findViewById(R.id.menuLinearLayout);

		// Sizes each filter button to about a seventh of the screen width; for example, 1080 px
		// gives 1080 / 7 - 3 = 151.
		int width = MyConfig.getScreenWidth(CameraVideoActivity.this) / 7 - 3;

		// One button per effectBackground entry; the tag holds the index as a string, and
		// mFilterSwitchListener parses it back to pick effectConfigs at that index.
		for (int fl = 0; fl != effectBackground.length; ++fl) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			Button filterButton = new Button(this);
			filterButton.setOnClickListener(mFilterSwitchListener);
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					width, width);

			filterButton.setLayoutParams(relativeLayoutParams);
			filterButton.setTag("" + fl);
			filterButton.setBackgroundResource(effectBackground[fl]);

			relativeLayout.addView(filterButton);

			TextView filterText = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, -2);
			filterText.setLayoutParams(layoutParams);
			filterText.setTextSize(10f);
			filterText.setTextColor(Color.BLACK);
			filterText.setGravity(Gravity.CENTER);
			filterText.setText(effectTitle[fl]);
			filterText.setBackgroundColor(Color.parseColor("#44ffffff"));
			relativeLayout.addView(filterText);
			haveXml.addView(relativeLayout);
		}

		// 滤镜强度
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 50 gives 0.5; the value is applied to the preview at once and kept for
				// takePhoto.
				intensity = progress / 100.0f;

				mCameraView.setFilterIntensity(intensity);
			}
		});

		mCurrentInstance = this;

		switchBtn = (Button) findViewById(R.id.camera_video_switch);
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCameraView.switchCamera();
				// Flash is offered only for the back camera; the size lists are reloaded 3 s later
				// because the new camera may support different sizes.
				if (mCameraView.isCameraBackForward()) {
					flashBtn.setVisibility(View.VISIBLE);
				} else {
					flashBtn.setVisibility(View.INVISIBLE);
				}

				mHandler.sendEmptyMessageDelayed(GET_CAMERA_SUPPORT_SIZE, 3000);
			}
		});

		flashBtn = (Button) findViewById(R.id.camera_video_flash);
		flashBtn.setOnClickListener(new View.OnClickListener() {
			// State shared across clicks: each click applies the mode at flashIndex, then
			// advances, so the first click sets auto and the cycle is auto, on, off, torch, then
			// auto again.
			int flashIndex = 0;
			String[] flashModes = new String[] { Camera.Parameters.FLASH_MODE_AUTO,
					Camera.Parameters.FLASH_MODE_ON,
					Camera.Parameters.FLASH_MODE_OFF,
					Camera.Parameters.FLASH_MODE_TORCH, };

			int[] flashPics = new int[] {
					R.drawable.ic_camera_top_bar_flash_auto_click,
					R.drawable.ic_camera_top_bar_flash_on_click,
					R.drawable.ic_camera_top_bar_flash_off_click,
					R.drawable.ic_camera_top_bar_flash_torch_click };

			@Override
			public void onClick(View v) {
				mCameraView.setFlashLightMode(flashModes[flashIndex]);
				flashBtn.setBackgroundResource(flashPics[flashIndex]);
				// Wraps after the last mode; for example, 3 becomes 4 % 4 = 0.
				flashIndex = (++flashIndex) % flashModes.length;
			}
		});

		mCameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					Log.i(LOG_TAG,
							String.format("Tap to focus: %g, %g", event.getX(),
									event.getY()));
					// Tap position is normalized to 0..1 of the view; a tap at x=540 on a
					// 1080-wide view gives 0.5.
					final float focusX = event.getX()
							/ mCameraView.getWidth();
					final float focusY = event.getY()
							/ mCameraView.getHeight();
					mCameraView.focusAtPoint(focusX, focusY,
							new Camera.AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success,
										Camera camera) {
									if (success) {
										Log.e(LOG_TAG, String.format(
												"Focus OK, pos: %g, %g", focusX,
												focusY));
									} else {
										Log.e(LOG_TAG, String
												.format("Focus failed, pos: %g, %g",
														focusX, focusY));
										// If the tap focus fails, the camera falls back to
										// continuous video focus.
										mCameraView
												.cameraInstance()
												.setFocusMode(
														Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
									}
								}
							});
				}

				// Consumes every touch; only ACTION_DOWN starts a focus.
				return true;
			}
		});

		if (!mCameraView.isCameraBackForward()) {
			flashBtn.setVisibility(View.GONE);
		} else {
			flashBtn.setVisibility(View.VISIBLE);
		}

		lastVideoPathFileName = FileUtil.getPath(this)
				+ "/lastVideoPath.txt";

		// First load of the size lists, 100 ms after setup.
		mHandler.sendEmptyMessageDelayed(GET_CAMERA_SUPPORT_SIZE, 100);
	}

	/**
	 * Formats milliseconds as MM:SS, or HH:MM:SS from one hour on, padding each field to two
	 * digits. For example, 3725000 gives 1 h, 2 min and 5 s, so "01:02:05"; 59000 gives "00:59".
	 */
	public static String convertLongTimeToStr(long mss){
		long hours = mss / (1000 * 60 * 60);
		long minutes = (mss - hours * (1000 * 60 * 60 ))/ (1000 * 60);
		long seconds = (mss - hours * (1000 * 60 * 60 )-  minutes * (1000 * 60 ))/ 1000;
		
		String iHours = hours<10?"0"+hours:""+hours;
		String iMinutes = minutes<10?"0"+minutes:""+minutes;
		String iSeconds = seconds<10?"0"+seconds:""+seconds;
		
		if (hours > 0)
		{
			return iHours+":"+iMinutes +":"+iSeconds;
		}
		else
		{
			return iMinutes +":"+iSeconds;
		}
	}

	
	// 录制
	private void takeVideo() {
		// Both names come from one generated file name; the video goes under FileUtil.getPath,
		// while the snapshot callbacks derive the thumbnail path from shortFileName.
		shortFileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, "mp4");
		recordFilename = FileUtil.getPath(this)
				+ File.separator + shortFileName;

		// isValid blocks a second call until the start or end callback reopens it. If nothing is
		// recording, a thumbnail shot is taken and a recording starts.
		if (!isValid)
			return;
		isValid = false;
		if (!mCameraView.isRecording()) {
			// The thumbnail shot is requested before recording starts; VideoSnapshotCallback reads
			// shortFileName set above.
			mCameraView.takeShot(new VideoSnapshotCallback(this), false);
			mCameraView.startRecording(recordFilename, new RecordStartCallback(this));
			return;
		}

		// END_RECORD stops the timer loop before the recording is ended.
		mHandler.sendEmptyMessage(END_RECORD);
		// When the end completes, isValid is reopened and OPEN_FINISH_ACTIVITY shows the success
		// toast.
		mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
			public void endRecordingOK() {
				isValid = true;
				mHandler.sendEmptyMessage(OPEN_FINISH_ACTIVITY);
			}
		});
	}

	// 保存缩略图到本地
	String saveCurrentBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return "";
		}
		new File(path).getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return path;
	}

	/**
	 * Shared by takeVideo and RecordStartCallback; it is false while a start or an end is in
	 * progress, so repeated taps are ignored.
	 */
	boolean isValid = true;

	// 录像事件
	class RecordListener implements View.OnClickListener {

		/**
		 * A separate flag from the activity's isValid; RecordListenerStartCallback and the end
		 * callback below reopen this one.
		 */
		boolean isValid = true;

		@Override
		public void onClick(View v) {

			shortFileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, "mp4");
			recordFilename = FileUtil.getPath(CameraVideoActivity.this)
					+ File.separator + shortFileName;

			if (!isValid)
				return;
			isValid = false;
			if (!mCameraView.isRecording()) {
				mCameraView.takeShot(new RecordSnapshotCallback(CameraVideoActivity.this), false);
				mCameraView.startRecording(recordFilename, new RecordListenerStartCallback(CameraVideoActivity.this, this));
				return;
			}

			mHandler.sendEmptyMessage(END_RECORD);
			mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
				public void endRecordingOK() {
					// Inside the anonymous callback, isValid refers to the RecordListener field,
					// not the activity's.
					isValid = true;
					mHandler.sendEmptyMessage(OPEN_FINISH_ACTIVITY);
				}
			});
		}
	}

	// 点击滤镜
	private View.OnClickListener mFilterSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the index string set in onCreate; mCurrentConfig is kept so photos use
			// the same filter.
			String tagString = (String) ((Button) v).getTag();
			index = Integer.parseInt(tagString);
			mCameraView.setFilterWithConfig(effectConfigs[index]);
			mCurrentConfig = effectConfigs[index];

			// Resets the slider to full; if it was below 100, the change listener puts intensity
			// back to 1.
			mSeekBar.setProgress(100);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCurrentInstance == this) {
			mCurrentInstance = null;
		}
	}

	/**
	 * Set in onPause when a size reload was still queued, so onResume can queue it again.
	 */
	private boolean mSizeReloadPending = false;

	@Override
	public void onPause() {
		super.onPause();
		L.l("======onPause=====");
		
		// The OR keeps an earlier pending flag if onPause runs twice before onResume; the queued
		// messages are then removed so they cannot fire while paused.
		mSizeReloadPending = mSizeReloadPending
				|| mHandler.hasMessages(GET_CAMERA_SUPPORT_SIZE)
				|| mHandlerDefaultSize.hasMessages(0);
		mHandler.removeMessages(GET_CAMERA_SUPPORT_SIZE);
		mHandlerDefaultSize.removeMessages(0);
		
		// The camera is stopped before the view releases its resources and pauses.
		CameraInstance.getInstance().stopCamera();
		
		Log.i(LOG_TAG, "activity onPause...");
		mCameraView.release(null);
		mCameraView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		L.l("======onResume=====");
		
		mCameraView.onResume();
		
		if (mSizeReloadPending) {
			mSizeReloadPending = false;
			// The reload is queued again with the same 3 s delay a camera switch uses.
			mHandler.sendEmptyMessageDelayed(GET_CAMERA_SUPPORT_SIZE, 3000);
		}
		

	}

	public void customFilterClicked(View view) {
		// Steps through the native custom filters and wraps to 0 after the last. queueEvent runs
		// the filter creation on the view's GL thread.
		customFilterIndex = (++customFilterIndex)
				% CGENativeLibrary.cgeGetCustomFilterNum();
		mCameraView.queueEvent(new Runnable() {
			@Override
			public void run() {
				long nativeFilter = CGENativeLibrary.cgeCreateCustomNativeFilter(
						customFilterIndex, 1.0f);
				mCameraView.getRecorder().setNativeFilter(nativeFilter);
			}
		});
	}

	int customFilterIndex = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 检查用户权限
	 * 
	 * @return true: 有权限,检查通过 false:没有权限
	 */
	protected boolean adjustUserRules() {
		// Checks run in order: login, VIP, then the rules string decrypted with the user's web
		// token. The first failed check shows its toast and returns false.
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

		if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(
				LoginUserManager.getLogingUser().getRules(),
				LoginUserManager.getLogingUser().getWebToken()))) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

}
