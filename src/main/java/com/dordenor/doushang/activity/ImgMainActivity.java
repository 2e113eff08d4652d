/*
 * Previews one or more chosen photos with a movable watermark overlay (text, picture, GIF,
 * template, sticker or video) and sends each photo to a background watermarking service. Paths
 * arrive through the launching intent into mListImgFiles. The last path is decoded for sizing, a
 * blurred background and a thumbnail. The overlay view is resized to the image's fitted rectangle,
 * so its center can be kept as a fraction of that rectangle. On save, calculateAllScaleAndPoint
 * turns that fraction into per-image pixel centers and zoom factors. saveCurrentBitmap then builds
 * one WaterMarkingCmd per image. Each image-progress broadcast starts the next index, so images
 * are processed one after another; video jobs are polled from the bound service once per second.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.syvolin.manager.CoverImageManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.HorizontalListViewAdapter;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.manager.MTDialogManager;
import com.dordenor.doushang.manager.MTWaterMarkingManager;
import com.dordenor.doushang.manager.WaterMarkingCmd;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.ui.view.HorizontalListView;
import com.dordenor.doushang.ui.view.ImgWaterMarkImageView;
import com.dordenor.doushang.ui.view.VerticalSeekBar;
import com.dordenor.doushang.ui.view.VideoWatermarkImageView;
import com.dordenor.doushang.ui.view.WatermarkSettingFragment;
import com.dordenor.doushang.utils.BitmapUtil;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.DrawableBitmapUtils;
import com.dordenor.doushang.utils.FileUtils;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MD5Config;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.MyUriUtils;
import com.dordenor.doushang.utils.ViewUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.AnimatedGifEncoder;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.DrawableWatermarkImageView;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Receives its own button clicks and long clicks, and gets text-watermark results from the
 * settings popup through onClickPopupWindow.
 */
public class ImgMainActivity extends Activity
		implements View.OnClickListener, View.OnLongClickListener, WatermarkSettingFragment.MyPopupWindowListenerInterface {


	private Button mButtonImage;//返回
	private ImageView mOriginalPictureButton;
	private ImageButton mWatermarkButton;//水印
	/**
	 * Overlay for image, GIF, template, sticker and text watermarks; its layout params are set to
	 * the fitted image size so its center point and matrix map onto image pixels.
	 */
	private DrawableWatermarkImageView mWaterMarkImageView;

	/**
	 * Plays the video watermark; its position and size inside the container are converted back to
	 * image pixels in saveCurrentBitmap.
	 */
	private VideoWatermarkImageView mWaterMarkVideoView;
	/**
	 * Container for the video watermark; it is shown instead of mWaterMarkImageView while a video
	 * watermark is active and is sized like the fitted image.
	 */
	private RelativeLayout mWaterMarkRelativeLayout;

	private Button mWaterMarkVideoControl;

	private ImageView mBackgroundLayout;
	private ImageButton mButtonSave;
	private String mStringCameraImgPathName = "";

	private PopupWindow popupWindow;

	/**
	 * Ordered source image paths; an entry's index is the index the service reports back in update
	 * broadcasts, so the list must not be reordered while a save is running.
	 */
	private ArrayList<String> mListImgFiles = new ArrayList<String>();//所有要生成水印图片的路径
	private GifImageView mSrcImage;
	/**
	 * Background pictures, one picked at random by initMainView when no image has been selected.
	 */
	private int[] mDefaultImg = { R.drawable.b1, R.drawable.b3, R.drawable.b4 };
	private VerticalSeekBar verticalAlphaSeekBar;
	/**
	 * 1 means the overlay still has to be fitted to the image on the next window focus change;
	 * UI_UPDATE_DEFAULT sets it back to 1 when mSrcImage has no height yet.
	 */
	private int FirstUpdate = 1;
	/**
	 * Decoded bitmap of the previewed image; its width/height ratio drives every layout and center
	 * calculation below, and onDestroy recycles it.
	 */
	private Bitmap mFirstLoadedImg = null;
	private Bitmap mBlurBackgroundImg = null;
	private Bitmap mLeftBottomImg = null;
	/**
	 * Current watermark bitmap, shown on the watermark button and used as the overlay drawable for
	 * non-GIF types; for a video watermark it holds one frame of the video.
	 */
	private Bitmap mRightShuiyinImg = null;

	private PopupWindow hardDecodePopupWindow;

	/**
	 * Target size of the thumbnail that setPreviewView puts on the album button.
	 */
	public int ORIGINAL_BUTTON_WIDTH = 400;
	public int ORIGINAL_BUTTON_HEIGHT = 400;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells results apart only by these
	 * values, so they must stay distinct from each other and from RESULT_CAMERA_IMAGE.
	 */
	public int LOAD_FROM_GALLERY = 0;
	public int LOAD_TEMPLATE = 3;
	public int LOAD_STICK = 4;
	public int LOAD_VIDEO_WATERMARK = 6;
	public int LOAD_DEFINE_TEMPLATE = 5;

	private int RESULT_CAMERA_IMAGE = 101;

	/**
	 * Bitmap cache keyed by the string MD5Config.generatePassword returns for a path; soft
	 * references let the garbage collector drop entries, and getFirstLoadingImg decodes again when
	 * that happens.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	/**
	 * Parallel lists with one entry per mListImgFiles index: zoom from image pixels to view
	 * pixels, width/height ratio and watermark center in image pixels. calculateAllScaleAndPoint
	 * fills them before each save.
	 */
	private ArrayList<Double> m_fImgZoomScale = new ArrayList<Double>();
	private ArrayList<Double> m_fImgWidthDivHeight = new ArrayList<Double>();
	private ArrayList<PointF> m_pfImgMarkCenter = new ArrayList<PointF>();

	//handler const数
	private int UI_UPDATE_DEFAULT = 1;
	/**
	 * What codes for mHandler messages.
	 */
	private int UI_UPDATE_SELECTED = 2;

	/**
	 * Set only while the service is connected; null checks against it skip polling and the busy
	 * check.
	 */
	private WaterMarkingService mWaterMarkingService;
	private WaterMarkingServiceConn conn = new WaterMarkingServiceConn();
	/**
	 * Result of bindService; unbindService uses it so unbinding happens once and only after a
	 * successful bind.
	 */
	private boolean mIsBound = false;
	private Context mContext;//Activity context
	/**
	 * Alpha seek bar value, updated while dragging and saved to MyConfig when the drag stops.
	 */
	private int current = 0;
	/**
	 * Progress dialog shared by three handlers; PROGRESS_DIALOG_CREATE replaces it for each save.
	 */
	private ProgressDialog progressDialog;//生成水印时候的进度对话框

	private Dialog dialog = null;

	/**
	 * Save task of the last save; onPause cancels it if it is still running.
	 */
	private SaveImagesProcessTask myAsyTask;

	//处理进度
	private int PROGRESS_DIALOG_CREATE = 0;
	/**
	 * What codes for mProgressHandler; PROGRESS_DIALOG_UPDATEVALUE is also the what code of
	 * image-progress messages.
	 */
	private int PROGRESS_DIALOG_SHOW = 1;
	private int PROGRESS_DIALOG_DISMISS = 2;
	private int PROGRESS_DIALOG_UPDATEVALUE = 3;
	/**
	 * Set to false when a video job starts and to true by the done broadcast; PICTURE_VIDEO_FINISH
	 * opens the result screen only when it is true.
	 */
	private boolean m_bIsSaveSucceed = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts reach the activity only
	 * during that span.
	 */
	private UpdateBroadcastReceiver mUpdateBroadcastReceiver = new UpdateBroadcastReceiver();
	private String finishOutPutFilePath = null;

	/**
	 * Keeps the service reference in step with the binding's connect and disconnect callbacks.
	 */
	private class WaterMarkingServiceConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because binding targets the local WaterMarkingService, whose
			// binder is a MyServiceBinder.
			WaterMarkingService.MyServiceBinder binder = (WaterMarkingService.MyServiceBinder) service;
			mWaterMarkingService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the polling and busy checks treat a crashed or stopped service as absent.
			mWaterMarkingService = null;
		}

	}

	/**
	 * Starts a multi-image save. Only the first image is started from the worker thread; each
	 * later image is started on the main thread by mImageAndImageProgressHandler when the previous
	 * one reports progress.
	 */
	class SaveImagesProcessTask extends AsyncTask<List, Integer, Boolean> {

		Context mContext;

		public SaveImagesProcessTask(Context ctx) {
			mContext = ctx;
			// Posted from the constructor so the dialog is built on the main thread before the
			// SHOW message that onPreExecute posts is handled.
			mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_CREATE);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
		}

		@Override
		protected Boolean doInBackground(List... params) {
			// Starts the chain at index 0; the list argument is the same mListImgFiles that the
			// chain reads directly.
			saveBitmapByThread(params[0]);
			return null;
		}


		private void saveBitmapByThread(List<String> list) {
			nextImgAddWatermark(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			L.l("================send===fish========");

		}


	}

	/**
	 * Dispatches on action strings that must match, character for character, the ones registered
	 * in onCreate and the ones passed to the service in saveCurrentBitmap.
	 */
	class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("marking_image_video_action_watermarking_done")) {
				ViewUtils.showToastShort(ImgMainActivity.this, R.string.str_video_watermarking_done);
				// The re-encoded GIF watermark is no longer needed once a job has finished.
				deleteTempWatermarkGif();
				m_bIsSaveSucceed = true;
				mPictureVideoHandler.sendEmptyMessage(PICTURE_VIDEO_FINISH);
			} else if (intent.getAction().equals("marking_image_video_action_watermarking_cancel")) {
				ViewUtils.showToastShort(ImgMainActivity.this, R.string.str_video_watermarking_canceled);
				mPictureVideoHandler.sendEmptyMessage(PICTURE_VIDEO_FINISH);
			} else if (intent.getAction().equals("marking_iamge_video_action_watermarking_update")) {
				mPictureVideoHandler.sendEmptyMessage(PICTURE_VIDEO_UPDATE);
			} else if (intent.getAction().equals("img_many_action_update")) {
				//多图的时候进度条显示
				Message msg = new Message();
				// -1 marks a missing extra; a message is forwarded only when both index and total
				// are present.
				int currentIndex = intent.getIntExtra("currentIndex", -1);
				int total = intent.getIntExtra("currentTotal", -1);
				String outPutFilePath = intent.getStringExtra("outputFilePath");
				if (currentIndex > -1 && total > -1) {
					msg.what = PROGRESS_DIALOG_UPDATEVALUE;
					// Made 1-based: a report for index 0 of 3 becomes arg1 = 1, meaning one image
					// done.
					msg.arg1 = currentIndex + 1;
					msg.obj = outPutFilePath;
					msg.arg2 = total;
					mImageAndImageProgressHandler.sendMessage(msg);

				}

			} else if (intent.getAction().equals("img_many_action_cancel")) {
				Message msg = new Message();
				msg.what = PROGRESS_DIALOG_DISMISS;
				// Dismissal is delayed 100 ms and goes through mProgressHandler, which also
				// removes any pending SHOW.
				mProgressHandler.sendMessageDelayed(msg, 100);
				Toast.makeText(ImgMainActivity.this, "保存中断，出现错误!",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Moves the multi-image save forward. arg1 is the count of finished images and arg2 the total.
	 * Example with 3 images: the report for index 0 gives arg1 = 1 and starts
	 * nextImgAddWatermark(1); the report for index 2 gives arg1 = 3 = total, which closes the
	 * dialog and opens the result screen.
	 */
	Handler mImageAndImageProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int currentIndex = msg.arg1;
			int totalCount = msg.arg2;

			// With no dialog the message is dropped, which also stops the chain because no next
			// image is started.
			if (progressDialog == null) {
				// 没有创建对话框，就不执行。
				return;
			}

			progressDialog.setProgress(msg.arg1);
			progressDialog.setMax(msg.arg2);
			String outPutPath = (String) msg.obj;
			L.l("============wrong====" + currentIndex + "=====total:" + totalCount);
			// When the reported path differs from the list entry, dealVideoSpacePath with force
			// moves the reported file to the entry's path, but only if no file exists there.
			if (currentIndex > 0 && currentIndex <= mListImgFiles.size()) {
				String originalFilePath = mListImgFiles.get(currentIndex - 1);
				if (!originalFilePath.equalsIgnoreCase(outPutPath)) {
					dealVideoSpacePath(outPutPath, mListImgFiles.get(currentIndex - 1), true);
				}
			}

			// totalCount must be nonzero so that an empty report does not count as finished.
			if ((currentIndex == totalCount) && totalCount != 0) {
				progressDialog.dismiss();
				removeMessages(PROGRESS_DIALOG_UPDATEVALUE);
				removeMessages(PROGRESS_DIALOG_SHOW);
				// Video jobs finish through the done broadcast and PICTURE_VIDEO_FINISH instead.
				if (isVideoWatermark() == false) {
					deleteTempWatermarkGif();
					GetImageFolderSingleInstance.Instance(ImgMainActivity.this).flashInit();
					startShareWatermarkPicturesActivity();
				}

			} else if (currentIndex < totalCount) {
				// arg1 is the count of finished images, which is also the 0-based index of the
				// next image.
				nextImgAddWatermark(currentIndex);
			}

		}


	};

	/**
	 * All creation, showing, updating and closing of the progress dialog goes through this
	 * main-thread handler, including requests made from the save worker thread.
	 */
	Handler mProgressHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (PROGRESS_DIALOG_CREATE == message.what) {
				// A new dialog for each save, with its maximum first set to the number of images;
				// updates can change the maximum later.
				progressDialog = null;
				progressDialog = new ProgressDialog(ImgMainActivity.this);
				progressDialog.setTitle(getString(R.string.str_processing));
				progressDialog.setProgress(0);
				progressDialog.setMax(mListImgFiles.size());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			} else if (PROGRESS_DIALOG_SHOW == message.what) {
				if (progressDialog != null && progressDialog.isShowing() == false) {
					progressDialog.show();
				}
			} else if (PROGRESS_DIALOG_DISMISS == message.what) {
				// Removing pending SHOW messages keeps a late show from reopening a dialog that
				// was just closed.
				removeMessages(PROGRESS_DIALOG_SHOW);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else if (PROGRESS_DIALOG_UPDATEVALUE == message.what) {
				if (progressDialog == null)
					return;
				// The title is replaced by the message text, such as a percent string or a GIF
				// frame notice.
				progressDialog.setTitle((String) message.obj);
				progressDialog.setProgress(message.arg1);
				progressDialog.setMax(message.arg2);
			}
		}
	};


	/**
	 * Fits the overlay once the image view has been measured.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UI_UPDATE_SELECTED) {
				// Shows the last list entry, the same entry initMainView decoded into
				// mFirstLoadedImg, so the fitting math uses the matching ratio.
				mSrcImage.setImageDrawable(getDrawableByPath(mListImgFiles.get(mListImgFiles.size() - 1)));
				updateWatermarkView();
			} else if (msg.what == UI_UPDATE_DEFAULT) {
				L.l("==============update default====="+mFirstLoadedImg);
				// A height of zero means layout has not run yet; fitting is then left to
				// onWindowFocusChanged through FirstUpdate.
				if(mSrcImage.getHeight()>0) {
					updateWatermarkView();
				}
				else
					FirstUpdate = 1;
			}
		}


	};
	private final static int PICTURE_VIDEO_UPDATE = 11;
	private final static int PICTURE_VIDEO_FINISH = 12;
	/**
	 * Polls the service's percent for video jobs. Each UPDATE re-posts itself after 1000 ms while
	 * the service is bound, so polling goes on until FINISH removes the pending poll or the
	 * service reference is cleared.
	 */
	private Handler mPictureVideoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == PICTURE_VIDEO_UPDATE) {
				L.l("========update========");
				if (mWaterMarkingService != null) {
					int npercent = mWaterMarkingService.getPercent();
					L.l("=========now ===npercent:" + npercent);

					if (progressDialog != null && progressDialog.isShowing() &&
							npercent >= 0 && npercent < 100) {
						Message m = new Message();
						m.what = PROGRESS_DIALOG_UPDATEVALUE;
						m.arg1 = npercent;
						m.arg2 = 100;
						m.obj = getString(R.string.progress_msg, "" + npercent);
						mProgressHandler.sendMessageDelayed(m, 100);
					}
					if (npercent >= 100) {
						removeMessages(PICTURE_VIDEO_UPDATE);
					}
					sendEmptyMessageDelayed(PICTURE_VIDEO_UPDATE, 1000);
				}
			} else if (msg.what == PICTURE_VIDEO_FINISH) {
				// Ends polling and closes the dialog; the result screen opens only when the done
				// broadcast set m_bIsSaveSucceed.
				removeMessages(PICTURE_VIDEO_UPDATE);
				mProgressHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				if (m_bIsSaveSucceed) {
					Intent intent = new Intent(ImgMainActivity.this, FinishedWatermarkActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	/*
		 * 获取Drawable
		 */
	public Drawable getDrawableByPath(String path) {
		// Loads a file as a drawable: a GifDrawable for paths ending in lowercase ".gif" so it
		// animates, and Drawable.createFromPath for anything else. It returns null when the file
		// does not exist or GIF decoding throws an IOException.
		Drawable drawable = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				if (path.endsWith(".gif")) {
					GifDrawable gifDrawable = new GifDrawable(file);
					drawable = gifDrawable;
				} else {
					drawable = Drawable.createFromPath(path);
				}
			}
		} catch (IOException e) {

		}
		return drawable;
	}

	/**
	 * The first focus change after start-up comes after layout, so mSrcImage has a real size here
	 * and the overlay can be fitted once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (FirstUpdate == 1) {
			L.l("=====from onWindowFucus=======");
			updateWatermarkView();
			FirstUpdate = 0;
		}
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * Fits the watermark to the image as the view shows it. Example: a 4000x3000 image (1.33) in a
	 * 1080x1920 view (0.56) is wider, so scaleW = 0.27, the overlay becomes 1080x810, and the
	 * center y is 960 - 555 = 405. That center is the overlay's own middle in overlay coordinates.
	 * For a video watermark it sizes the container and restarts the video instead.
	 */
	private void updateWatermarkView() {
		if (!isVideoWatermark()) {
			showImgWatermark();
			mWaterMarkImageView.setFramePadding(0);
			PointF centerPoint = new PointF();

			ViewGroup.LayoutParams layoutParams = mWaterMarkImageView.getLayoutParams();
			if ((double) mFirstLoadedImg.getWidth() / mFirstLoadedImg.getHeight() >
					(double) mSrcImage.getWidth() / mSrcImage.getHeight()) {
				double scaleW= (double) mSrcImage.getWidth() / mFirstLoadedImg.getWidth();
				int scaledHeight=(int) (mFirstLoadedImg.getHeight()*scaleW);
				layoutParams.height = scaledHeight;
				layoutParams.width = mSrcImage.getWidth();
				mWaterMarkImageView.setLayoutParams(layoutParams);
				centerPoint.x = mSrcImage.getWidth()/2 ;
				centerPoint.y = (mSrcImage.getHeight()/2) - ((mSrcImage.getHeight()-scaledHeight)/2) ;

			} else {
				double scaleH=(double) mSrcImage.getHeight() / mFirstLoadedImg.getHeight();
				int scaledWidth=(int) (mFirstLoadedImg.getWidth()*scaleH);
				layoutParams.height = mSrcImage.getHeight();
				layoutParams.width = scaledWidth;
				mWaterMarkImageView.setLayoutParams(layoutParams);
				centerPoint.x = (mSrcImage.getWidth()/2) - ((mSrcImage.getWidth()-scaledWidth)/2) ;
				centerPoint.y = mSrcImage.getHeight()/2;
			}

			mWaterMarkImageView.setCenterPoint(centerPoint);
			// A GIF picture watermark is reloaded from its path so it animates; every other type
			// uses the current bitmap.
			mWaterMarkImageView.setWaterMarkDrawable(isGifWatermark() ? getDrawableByPath(MyConfig.getDefaultWatermarkPath(ImgMainActivity.this))
					: DrawableBitmapUtils.bitmapToDrawable(this.getResources(), mRightShuiyinImg));
			mWaterMarkImageView.setEditable(true);
			mWaterMarkImageView.invalidate();
		} else {
			L.l("============adjust video layout====");
			showVideoWatermark();
			adjustVideoWatermarkLayout();

			// The frame's size gives the video view its aspect ratio.
			int width = mRightShuiyinImg.getWidth();
			int height = mRightShuiyinImg.getHeight();
			mWaterMarkVideoView.setVideoScale(width, height);

			mWaterMarkVideoView.setVideoPath(MyConfig.getDefaultWatermarkPath(this));

	    	mWatermarkButton.setImageBitmap(mRightShuiyinImg);
		}
	}

	private boolean isPictureWatermark() {
		return MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_PICTURE;
	}

	private boolean isVideoWatermarkType() {
		return  MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_VIDEO;
	}

	/**
	 * Back first closes an open album popup; only when none is showing does it close the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else
					this.finish();
			} else
				this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * initData must run before initViews, because initViews ends in initMainView, which reads
	 * mListImgFiles.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initViews();
		bindService();

		IntentFilter it = new IntentFilter();
		it.addAction("marking_image_video_action_watermarking_done");
		it.addAction("marking_image_video_action_watermarking_cancel");
		it.addAction("marking_iamge_video_action_watermarking_update");
		it.addAction("img_many_action_update");
		it.addAction("img_many_action_cancel");
		// From Android 13 the receiver is registered as not exported, so other apps cannot deliver
		// these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mUpdateBroadcastReceiver, it, Context.RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(mUpdateBroadcastReceiver, it);
		}
	}

	/**
	 * A VIEW intent adds the single opened file when its URI resolves to a path. Any other intent
	 * replaces the list with the "AllSelected" array from the "All" bundle.
	 */
	private void initData() {
		if (getIntent() != null) {
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				Uri uri = getIntent().getData();
				String imgpath = MyUriUtils.getPathFromUri(this, uri);
				if (imgpath != null)
					mListImgFiles.add(imgpath);

			} else {
				Bundle bundle = getIntent().getBundleExtra("All");

				if (bundle != null)
					mListImgFiles = bundle.getStringArrayList("AllSelected");
			}
		}
		mContext = this;

	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running; the connection callback
	 * later sets mWaterMarkingService.
	 */
	private void bindService(){
		Intent intent = new Intent(ImgMainActivity.this, WaterMarkingService.class);
		mIsBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unbindService() {
		// The service is unbound whenever bindService succeeded, connected or not.
		if (mIsBound) {
			// Cleared before unbinding so that a second call does nothing.
			mIsBound = false;
			unbindService(conn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		PointF centerPoint;
		// A missing result intent ends handling even for RESULT_OK, so pickers must always return
		// data.
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_CAMERA_IMAGE) {
				// 记录数据
				mFirstLoadedImg = BitmapFactory.decodeFile(mStringCameraImgPathName);
				mSrcImage.setImageDrawable(getDrawableByPath(mStringCameraImgPathName));
				centerPoint = new PointF();
				centerPoint.x = (mSrcImage.getWidth()/2);
				centerPoint.y = mSrcImage.getHeight()/2;
				mWaterMarkImageView.setCenterPoint(centerPoint);
				mWaterMarkImageView.invalidate();

			} else if (requestCode == LOAD_FROM_GALLERY) {
				// Type and path are saved first, because isGifWatermark, doWatermarkImg and the
				// save path all read them from MyConfig.
				MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_PICTURE);
				Bundle b = data.getBundleExtra("All_Shuiyin");
				String image_path = b.getString("Shuiyin_Path");
				MyConfig.setDefaultWatermarkPath(this, image_path);
				Drawable drawable = getDrawableByPath(image_path);
				mRightShuiyinImg = BitmapFactory.decodeFile(image_path);
				mSrcImage.setImageBitmap(mFirstLoadedImg);

				mWatermarkButton.setImageBitmap(mRightShuiyinImg);
				showImgWatermark();
				// Keeps the watermark at the same relative spot while its drawable changes.
				centerPoint = adjustWatermarkCenterPoint();
				mWaterMarkImageView.setCenterPoint(centerPoint);
				mWaterMarkImageView.setWaterMarkDrawable(drawable);
				mWaterMarkImageView.invalidate();
			} else if (requestCode == LOAD_DEFINE_TEMPLATE || requestCode == LOAD_TEMPLATE) {

				String bitmapPath = data.getStringExtra("bitmapPath");
				showImgWatermark();
				setTemplateBitmapForWatermark(bitmapPath);

			} else if (requestCode == LOAD_STICK) {

				String bitmapPath = data.getStringExtra("bitmapPath");
				// An empty or missing path from the sticker screen leaves the current watermark
				// unchanged.
				if (bitmapPath != null && !bitmapPath.isEmpty()) {
					showImgWatermark();
					setStickBitmap(bitmapPath);
				}
			} else if (requestCode == LOAD_VIDEO_WATERMARK) {

				ArrayList<MediaItem> listOfSelectedMedia = MediaPickerActivity.getMediaItemSelected(data);
				if (listOfSelectedMedia != null) {
					String videoPath = null;
					// With single selection the loop keeps the path of the last item, which is the
					// only one.
					for (MediaItem item : listOfSelectedMedia) {
						videoPath = item.getPathOrigin(this);
					}
					File file = new File(videoPath);
					// A zero-length file is treated as missing.
					if (file.length() > 0 && file.exists()) {
						initVideoWatermark(videoPath);
					} else {
						Toast.makeText(this, "此视频已不存在:" + videoPath, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	}

	/*
		显示图片水印
	*/
	private void showImgWatermark() {
		// Stops a playing video before hiding its container so it does not keep playing out of
		// sight; the image overlay is made editable again.
		if(mWaterMarkVideoView != null && mWaterMarkVideoView.isPlaying()){
			mWaterMarkVideoView.stopPlayback();
		}
		mWaterMarkRelativeLayout.setVisibility(View.GONE);
		mWaterMarkImageView.setVisibility(View.VISIBLE);
		mWaterMarkImageView.setEditable(true);
		mWaterMarkImageView.invalidate();
	}

	/**
	 * Only swaps visibility; the layout and the video source are set by the callers.
	 */
	private void showVideoWatermark(){
		mWaterMarkRelativeLayout.setVisibility(View.VISIBLE);
		mWaterMarkImageView.setVisibility(View.GONE);
	}
	/*
	视频水印的路径需要预处理
	 */
    private void initVideoWatermark(String videoPath){

	    // Reads one frame to size the view and the button, then saves type and path only after
	    // that works. Any failure, such as a bad path or a null frame, goes to the catch block, so
	    // the previous watermark setting stays.
	    adjustVideoWatermarkLayout();

		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
			// An empty path skips setDataSource; the frame read that follows then fails and also
			// ends in the catch block.
			if(!videoPath.isEmpty()) {
				retr.setDataSource(videoPath);
			}

			mRightShuiyinImg = retr.getFrameAtTime();

			int width = mRightShuiyinImg.getWidth();
			int height = mRightShuiyinImg.getHeight();
			mWaterMarkVideoView.setVideoScale(width, height);

			mWaterMarkVideoView.setVideoPath(videoPath);

			showVideoWatermark();

			mWatermarkButton.setImageBitmap(mRightShuiyinImg);

			MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_VIDEO);
			MyConfig.setDefaultWatermarkPath(ImgMainActivity.this, videoPath);


		} catch(Exception e) {
			Toast.makeText(this, "此视频已不存在,路径:" + videoPath, Toast.LENGTH_LONG).show();
		} finally {
			try {
				// Released in finally so the native retriever is freed on success and on failure.
				retr.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sizes the video container to the fitted image with the same two cases as
	 * updateWatermarkView: the width is filled when the image is wider than the view, otherwise
	 * the height.
	 */
	private void adjustVideoWatermarkLayout(){
		ViewGroup.LayoutParams lp;
		lp = mWaterMarkRelativeLayout.getLayoutParams();

		if((double)mFirstLoadedImg.getWidth()/mFirstLoadedImg.getHeight() >
				(double)mSrcImage.getWidth()/mSrcImage.getHeight()){
			double srcZoom = mSrcImage.getWidth()/(double)mFirstLoadedImg.getWidth();
			lp.height = (int)(srcZoom*mFirstLoadedImg.getHeight());
			lp.width = mSrcImage.getWidth();
			mWaterMarkRelativeLayout.setLayoutParams(lp);
		}else{
			double srcZoom = mSrcImage.getHeight()/(double)mFirstLoadedImg.getHeight();
			lp.height = mSrcImage.getHeight();
			lp.width = (int)(srcZoom*mFirstLoadedImg.getWidth());
			mWaterMarkRelativeLayout.setLayoutParams(lp);
		}
	}
	/**
	 * Returns a center that keeps the watermark's relative position when the fitted rectangle
	 * changes. (0, 0) is treated as unset and gives the view's middle. Example: center (540, 405)
	 * in a 1080x810 overlay is 50%/50%; for a 3000x4000 image in a 1080x1920 view (0.75 > 0.56)
	 * the overlay becomes 1080x1440 and the center (540, 720).
	 */
	public PointF adjustWatermarkCenterPoint() {
		ViewGroup.LayoutParams lp;
		lp = mWaterMarkImageView.getLayoutParams();
		double imgZoom = (double)mFirstLoadedImg.getWidth()/mFirstLoadedImg.getHeight();
		double ViewZoom = (double)mSrcImage.getWidth()/mSrcImage.getHeight();
		PointF pfFormer = mWaterMarkImageView.getCenterPoint();
		L.l("========pfFormer====="+"x:"+pfFormer.x+"======y:"+pfFormer.y);
		if(pfFormer.x==0 && pfFormer.y==0){
					pfFormer.x = mSrcImage.getWidth() / 2;
					pfFormer.y = mSrcImage.getHeight() / 2;
		}
		else{
			L.l("========pfFormer=1===="+"x:"+pfFormer.x+"======y:"+pfFormer.y);
			// The fraction uses the overlay's current size, read before the new layout params take
			// effect.
			double fPercentW = (double)(pfFormer.x)/mWaterMarkImageView.getWidth();
			double fPercentH = (double)(pfFormer.y)/mWaterMarkImageView.getHeight();
			if (imgZoom>ViewZoom) {
				double scaleW = (double) mSrcImage.getWidth() / mFirstLoadedImg.getWidth();
				int scaledHeight = (int) (mFirstLoadedImg.getHeight() * scaleW);

				lp.height = scaledHeight;
				lp.width = mSrcImage.getWidth();
				mWaterMarkImageView.setLayoutParams(lp);
				pfFormer.x = (float) (fPercentW * mSrcImage.getWidth());
				pfFormer.y = (float) (fPercentH * lp.height);

			} else {
				double scaleH= (double) mSrcImage.getHeight() / mFirstLoadedImg.getHeight();
				int scaledWidth = (int) (mFirstLoadedImg.getWidth()*scaleH);
				lp.height = mSrcImage.getHeight();
				lp.width = scaledWidth;
				mWaterMarkImageView.setLayoutParams(lp);
				pfFormer.x = (float) (fPercentW*lp.width);
				pfFormer.y = (float) (fPercentH*mSrcImage.getHeight());
			}
		}
		return pfFormer;
	}
	/**
	 * Sticker bitmaps are read through CoverImageManager.getStickEncrypt rather than
	 * BitmapFactory; type and path are saved first so later rebuilds choose the sticker case.
	 */
	private void setStickBitmap(String path) {

		MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_STICK);
		MyConfig.setDefaultWatermarkPath(this, path);

		mRightShuiyinImg = CoverImageManager.getStickEncrypt(path);
		updateWatermarkButton();
	}
	/**
	 * Pushes mRightShuiyinImg to the button and the overlay after recomputing the center, and
	 * resets frame padding and editability to the state updateWatermarkView uses.
	 */
	public void updateWatermarkButton(){
		mWatermarkButton.setImageBitmap(mRightShuiyinImg);

		PointF centerPoint = adjustWatermarkCenterPoint();
		mWaterMarkImageView.setCenterPoint(centerPoint);

		mWaterMarkImageView.setWaterMarkDrawable(DrawableBitmapUtils.bitmapToDrawable(this.getResources(), mRightShuiyinImg));
		mWaterMarkImageView.setFramePadding(0);
		mWaterMarkImageView.setEditable(true);
		mWaterMarkImageView.invalidate();
	}

	/**
	 * 设置模版img
	 */
	private void setTemplateBitmapForWatermark(String bitmapPath) {
		// Saves the template type and path, then shows the decoded template through
		// updateWatermarkButton.
		MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_TEMPLATE);
		MyConfig.setDefaultWatermarkPath(this, bitmapPath);
		mRightShuiyinImg = BitmapFactory.decodeFile(bitmapPath);
		updateWatermarkButton();
	}

	/**
	 * Besides unbinding and freeing bitmaps, it stores the watermark height after the user's
	 * scaling for the next session, where doWatermarkImg uses it. Example: a 200 px high bitmap
	 * under a 1.5x matrix gives 300.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindService();
		this.unregisterReceiver(mUpdateBroadcastReceiver);

		if (mFirstLoadedImg != null) {
			mFirstLoadedImg.recycle();
			mFirstLoadedImg = null;
		}
		if (mBlurBackgroundImg != null) {
			mBlurBackgroundImg.recycle();
			mBlurBackgroundImg = null;
		}

		if (mLeftBottomImg != null) {
			mLeftBottomImg.recycle();
			mLeftBottomImg = null;
		}
		// Skipped for video watermarks, whose bitmap is a video frame and not the overlay's image.
		if(isVideoWatermark() == false) {
			if (mRightShuiyinImg != null) {
				// 关闭的时候，记录缩放后水印图的高度
				Matrix mapTemp;
				mapTemp = mWaterMarkImageView.getWaterMarkMatrix(1.0f);
				int width = mRightShuiyinImg.getWidth();
				int height = mRightShuiyinImg.getHeight();
				if (width > 0 && height > 0) {
					// 创建缩放的图片
					Bitmap resizeBitmap = Bitmap.createBitmap(mRightShuiyinImg, 0, 0, width, height, mapTemp, true);
					if (resizeBitmap != null) {
						MyConfig.setImgWatermarkHeight(resizeBitmap.getHeight());
						resizeBitmap.recycle();
					}
				}
				mRightShuiyinImg.recycle();
				mRightShuiyinImg = null;
			}
		}
		imageCache = null;

	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * Passes the current list only when it is not empty; the picker gets "activity_tag" either
	 * way.
	 */
	private void startSelectOriginalPicturesActivity() {
		Intent intent = new Intent(this, SelectOriginalPicturesActivity.class);
		intent.putExtra("activity_tag", "img_activity");
		if (mListImgFiles != null && mListImgFiles.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("IMGLIST", mListImgFiles);
			intent.putExtra("IMG", bundle);
		}
		startActivity(intent);
	}

	/*
	 * 每次都会显示的，预览的大图
	 */
	public synchronized void setPreviewView(int position) {

		// Switches the preview to list entry position: decode for sizing, blur for the background,
		// thumbnail for the button, and a recomputed watermark center. If decoding throws, the
		// previous preview stays. It is synchronized on the activity.
		Bitmap mBlurBackground = null;
		try {
			String filePath = mListImgFiles.get(position);

			mFirstLoadedImg = getFirstLoadingImg(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mBlurBackground = BitmapUtil.blur(this, mFirstLoadedImg, MyConfig.getScreenWidth(this),
				MyConfig.getScreenHeight(this));
		mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBlurBackground));
		mOriginalPictureButton.setImageBitmap(ThumbnailUtils.extractThumbnail(mFirstLoadedImg, ORIGINAL_BUTTON_WIDTH,
				ORIGINAL_BUTTON_HEIGHT));
		// The image view gets a drawable from the path, which animates for GIFs, while
		// mFirstLoadedImg is kept only for sizing.
		mSrcImage.setImageDrawable(getDrawableByPath(mListImgFiles.get(position)));

		PointF centerPoint = adjustWatermarkCenterPoint();
		mWaterMarkImageView.setCenterPoint(centerPoint);

		// Picture watermarks are reloaded from their path so a GIF keeps animating; other types
		// reuse the current bitmap.
		mWaterMarkImageView
				.setWaterMarkDrawable(isPictureWatermark()
						? getDrawableByPath(MyConfig.getDefaultWatermarkPath(this)) : DrawableBitmapUtils.bitmapToDrawable(this.getResources(), mRightShuiyinImg));

		mWaterMarkImageView.invalidate();
	}

	/**
	 * Returns the preview-sized bitmap for a path from the soft cache. It decodes with
	 * BitmapUtil.revitionImageSize on the first call (which also creates the map), for an unknown
	 * key, or when the entry's bitmap has been collected.
	 */
	public Bitmap getFirstLoadingImg(String filePath) throws IOException {

		String path = MD5Config.generatePassword(filePath);
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(BitmapUtil.revitionImageSize(filePath));
			imageCache.put(path, softBitmap);
			return softBitmap.get();
		} else {
			if (imageCache.containsKey(path)) {
				SoftReference<Bitmap> softComment = imageCache.get(path);
				if (softComment.get() == null) {
					Bitmap bitmap = BitmapUtil.revitionImageSize(filePath);
					SoftReference<Bitmap> newSoftComment = new SoftReference<Bitmap>(bitmap);
					imageCache.put(path, newSoftComment);
					return bitmap;
				} else {
					return softComment.get();
				}
			} else {
				Bitmap bitmap = BitmapUtil.revitionImageSize(filePath);
				SoftReference<Bitmap> newSoftComment = new SoftReference<Bitmap>(bitmap);
				imageCache.put(path, newSoftComment);
				return bitmap;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Leaving the screen closes the dialog and popup, pauses a playing video and cancels a running
	 * save task.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		if(mWaterMarkVideoView != null && mWaterMarkVideoView.isPlaying()){
			mWaterMarkVideoView.pause();
		}

		if(myAsyTask != null && myAsyTask.getStatus() == AsyncTask.Status.RUNNING){
			myAsyTask.cancel(true);
		}
	}

	/**
	 * Routes by view id: back, the album button, the watermark button and save.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_load_img) {

			finish();
		} else if (id == R.id.img_xiangce) {

			// With no images the album button opens the picker; otherwise it shows the popup list
			// above the thumbnail, 30 px left and 2.5 button heights up.
			if (mListImgFiles.size() <= 0) {
				startSelectOriginalPicturesActivity();
			} else {
				popupWindow = null;
				popupWindow = showPicturesPopupWindow(mContext, R.layout.popup_window_xiangce, R.drawable.xiangce_bg);
				popupWindow.showAsDropDown(mOriginalPictureButton, -30, -(int) (mOriginalPictureButton.getHeight() * 2.5));

				// The long-press hint is shown on each opening until its counter reaches
				// Long_Pressed_Max.
				if (MyConfig.getLongPressedListItemCount(ImgMainActivity.this) < MyConfig.Long_Pressed_Max) {
					Toast.makeText(ImgMainActivity.this, getResources().getString(R.string.long_press_list_item_cancel), Toast.LENGTH_LONG).show();
					MyConfig.setLongPressedListItemCount(ImgMainActivity.this, MyConfig.getLongPressedListItemCount(ImgMainActivity.this) + 1);
				}
			}
		} else if (id == R.id.img_shuiyin) {

			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			localBuilder.setItems(R.array.options_img, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int option) {
					handleOptionItemSelected(option);
				}
			});
			localBuilder.show();
		} else if (id == R.id.btn_save_share) {
			if (mListImgFiles.size() == 0) {
				Toast.makeText(this, getResources().getString(R.string.press_downleft_select_original), Toast.LENGTH_SHORT).show();
				return;
			}
			// A save is refused while the service reports a job in progress.
			if(mWaterMarkingService != null && mWaterMarkingService.isWaterMarking()) {
				MTDialogManager.getInstance().showCheckWaterMarkingTaskDialog(this);
			} else {
				MyConfig.setIsHardDecode(this, 0);
				saveBitmapNow();
			}
		}
	}

	/**
	 * The first three saves go ahead and raise a stored counter, for example from 0 to 1. From the
	 * fourth on, the rating dialog appears instead until the user has accepted it once.
	 * calculateAllScaleAndPoint must run before the task, because saveCurrentBitmap reads its
	 * lists by index.
	 */
	public void saveBitmapNow() {
		if (MyConfig.getRepaintPictureSaveCount(this) < 3) {
			int time = MyConfig.getRepaintPictureSaveCount(this);
			time++;
			calculateAllScaleAndPoint();
			myAsyTask = new SaveImagesProcessTask(this);
			myAsyTask.execute(mListImgFiles);
			MyConfig.setRepaintPictureSaveCount(this, time);
		} else {
			if (MyConfig.getRepaintComment(this) != true) {
				// The dialog does not start the save; the user has to press save again.
				showCommentDialog();
			} else {
				calculateAllScaleAndPoint();
				myAsyTask = new SaveImagesProcessTask(this);
				myAsyTask.execute(mListImgFiles);
			}
		}
	}

	/**
	 * Asks for a rating. The dialog is kept in a field so both button listeners can dismiss and
	 * clear it. The accepting button stores the flag that ends the prompts and opens the rating
	 * page through an ACTION_VIEW intent, with a toast when no activity can handle it.
	 */
	protected void showCommentDialog() {
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
		builder.setTitle(getResources().getString(
				R.string.comment_title));
		builder.setMessage(getResources().getString(
				R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						MyConfig.setRepaintComment(ImgMainActivity.this, 1);
						ImgMainActivity.this.dialog.dismiss();
						ImgMainActivity.this.dialog = null;

						try {
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syvolin.moutianshuiyinwang"));
							startActivity(it);
						} catch (ActivityNotFoundException exception) {
							Toast.makeText(
									getApplicationContext(),
									R.string.no_market_installed,
									Toast.LENGTH_SHORT).show();

						}
					}
				});

		builder.setConfirmButton(
				getResources().getString(R.string.comment_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						ImgMainActivity.this.dialog.dismiss();
						ImgMainActivity.this.dialog = null;
					}
				});

		dialog = builder.createQuitDialog();
		dialog.show();
	}


	/**
	 * Maps the on-screen watermark to each source image. Image sizes are read with
	 * inJustDecodeBounds, so no pixels are loaded. The overlay center's fraction is applied to
	 * each image's full pixel size. Example: fractions 0.25 and 0.8 on a 4000x3000 image give
	 * (1000, 2400), and that image's zoom in a 1080x1920 view is 1080/4000 = 0.27.
	 */
	private void calculateAllScaleAndPoint() {
		int count = mListImgFiles.size();
		m_fImgZoomScale.clear();
		m_fImgWidthDivHeight.clear();
		m_pfImgMarkCenter.clear();

		String imgFilePath = null;
		int src_img_view_w = mSrcImage.getWidth();
		int src_img_view_h = mSrcImage.getHeight();

		PointF pfView = mWaterMarkImageView.getCenterPoint();
		double fPercentW = (double) pfView.x / mWaterMarkImageView.getWidth();
		double fPercentH = (double) pfView.y / mWaterMarkImageView.getHeight();

		for (int i = 0; i < count; i++) {
			imgFilePath = mListImgFiles.get(i);

			BitmapFactory.Options bfOption = new BitmapFactory.Options();
			bfOption.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgFilePath, bfOption);
			int img_h = bfOption.outHeight;
			int img_w = bfOption.outWidth;

			double fZoomSize = 0;
			double swdh = (double) img_w / img_h;
			// The same wider-or-taller test as the preview layout, so each zoom matches how that
			// image would be fitted.
			if (swdh > (double) src_img_view_w / src_img_view_h) {
				fZoomSize = (double) src_img_view_w / img_w;
			} else {
				fZoomSize = (double) src_img_view_h / img_h;
			}

			m_fImgZoomScale.add(fZoomSize);
			m_fImgWidthDivHeight.add(swdh);

			PointF pfLoadCenter = new PointF();
			pfLoadCenter.x = (float) (fPercentW * img_w);
			pfLoadCenter.y = (float) (fPercentH * img_h);
			m_pfImgMarkCenter.add(pfLoadCenter);
		}
	}

	/**
	 * Option indices must follow the order of R.array.options_img: text settings, picture,
	 * sticker, template, then the single-video picker.
	 */
	private void handleOptionItemSelected(int position) {
		Intent intent;
		switch (position) {
			case 0:
				MTDialogManager.getInstance().showWatermarkSettingDialog(this, this);
				// The hint toast is shown at most Long_Pressed_Max times across sessions.
				if (MyConfig.getLongPressedCount(ImgMainActivity.this) < MyConfig.Long_Pressed_Max) {
					Toast.makeText(ImgMainActivity.this, getResources().getString(R.string.long_press_select_pics), Toast.LENGTH_LONG).show();
					MyConfig.setLongPressedCount(ImgMainActivity.this, MyConfig.getLongPressedCount(ImgMainActivity.this) + 1);
				}
				break;
			case 1:
				intent = new Intent(this, SelectWatermarkPictureActivity.class);
				intent.putExtra("activity_tag", "img");
				startActivityForResult(intent, LOAD_FROM_GALLERY);
				break;
			case 2:
				intent = new Intent(this, StickActivity.class);
				startActivityForResult(intent, LOAD_STICK);
				break;
			case 3:
				intent = new Intent(this, TemplateActivity.class);
				startActivityForResult(intent, LOAD_TEMPLATE);
				break;
			case 4:
				MediaPickerActivity.open(this, LOAD_VIDEO_WATERMARK, new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
				break;
		}
	}

	/**
	 * Long press opens the full pickers directly. Returning false leaves the long press
	 * unconsumed, so the view may still deliver its click when the touch ends.
	 */
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.img_xiangce) {
			startSelectOriginalPicturesActivity();
		} else if (id == R.id.img_shuiyin) {
            startSelectWatermarkPictureActivity();
		}
		return false;
	}

    /**
     * Its result comes back through the LOAD_FROM_GALLERY branch of onActivityResult.
     */
    private void startSelectWatermarkPictureActivity() {
        Intent intent = new Intent(this, SelectWatermarkPictureActivity.class);
        intent.putExtra("activity_tag", "img");
        startActivityForResult(intent, LOAD_FROM_GALLERY);
    }

	/**
	 * setContentView must come before the lookups. The alpha value is tracked in current while
	 * dragging and applied only when the drag stops, except for GIF watermarks, which get a toast
	 * instead. Tapping inside the watermark opens the editor for text, picture and template types;
	 * other types do nothing. initMainView runs last, once views and listeners exist.
	 */
	private void initViews() {
		L.title_white(this);
		setContentView(R.layout.activity_img_main);

		mButtonImage = (Button) this.findViewById(R.id.btn_load_img);
		mOriginalPictureButton = (ImageView) this.findViewById(R.id.img_xiangce);
		mWatermarkButton = (ImageButton) this.findViewById(R.id.img_shuiyin);
		mWaterMarkImageView = (DrawableWatermarkImageView) this.findViewById(R.id.iv_watermark);

		mWaterMarkVideoView = (VideoWatermarkImageView) this.findViewById(R.id.video_watermark);
		mWaterMarkVideoControl = (Button)this.findViewById(R.id.video_watermark_control);
		mWaterMarkRelativeLayout = (RelativeLayout)this.findViewById(R.id.video_watermark_layout);

		mBackgroundLayout = (ImageView) this.findViewById(R.id.idlayout);
		mButtonSave = (ImageButton) this.findViewById(R.id.btn_save_share);
		verticalAlphaSeekBar = (VerticalSeekBar) this.findViewById(R.id.verticalSeekBar);
		mSrcImage = (GifImageView) this.findViewById(R.id.imgview_src);

		mButtonImage.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);
		mOriginalPictureButton.setOnClickListener(this);
		mWatermarkButton.setOnClickListener(this);
		mOriginalPictureButton.setOnLongClickListener(this);
		mWatermarkButton.setOnLongClickListener(this);

		verticalAlphaSeekBar.setProgress(MyConfig.getDefaultWatermarkAlpha(this));
		current = verticalAlphaSeekBar.getProgress();
		verticalAlphaSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);


		verticalAlphaSeekBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (isGifWatermark()) {
					Toast.makeText(ImgMainActivity.this, R.string.gif_alpha_warm, Toast.LENGTH_SHORT).show();
				} else {
					MyConfig.setDefaultWatermarkAlpha(mContext, current);
					scrollMakeBitmapAlpha(current);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
		});
		mWaterMarkImageView.setOnWaterMarkViewTouchListener(new ImgWaterMarkImageView.OnWaterMarkViewTouchListener() {

			@Override
			public void onTouchInTheWaterMark() {
				int watermarkType = MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this);
				if (watermarkType == MyConfig.WATERMARK_TYPE_WORD) {
					MTDialogManager.getInstance().showWatermarkSettingDialog(ImgMainActivity.this, ImgMainActivity.this);

				} else if (watermarkType == MyConfig.WATERMARK_TYPE_PICTURE) {

					startSelectWatermarkPictureActivity();

				} else if (watermarkType == MyConfig.WATERMARK_TYPE_TEMPLATE) {
					L.l("============on click template====");
					Intent intent = new Intent(ImgMainActivity.this, CustomizeMainActivity.class);
					startActivityForResult(intent, LOAD_DEFINE_TEMPLATE);

				}
			}

			@Override
			public void onWaterMarkViewTouchEvent(MotionEvent event) {

			}
		});

		mWaterMarkVideoView.setVideoControlButton(mWaterMarkVideoControl);
		mWaterMarkVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					// Playback starts on prepare only while the saved setting is still a video
					// watermark.
					if(isVideoWatermark() == true){
						mp.start();
					}
				}catch (Exception e){

				}
			}
		});
		initMainView();

	}

	/**
	 * Rebuilds the watermark bitmap from the saved type and path. When a picture or sticker source
	 * cannot be read, it falls back to a text bitmap. Picture and sticker bitmaps are sized to the
	 * saved height with the aspect kept: a 400x200 source at height 150 becomes 300x150. A failed
	 * video frame read returns null without using the text fallback.
	 */
	private Bitmap doWatermarkImg() {
		Bitmap mDefaultShuiyin = null;
		if (MyConfig.getDefaultWatermarkWatermarkType(mContext) == MyConfig.WATERMARK_TYPE_WORD) {
			mDefaultShuiyin = ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),
					MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[] { 5.0f,
					2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext) }, MyConfig
					.getDefaultWatermarkText(mContext), MyConfig
					.getDefaultWatermarkAlpha(mContext), MyConfig.getDefaultTypeface(mContext), null,
					DpiHelper.getDpi(mContext));

		} else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_PICTURE) {
			Bitmap tb = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(this));
			if (tb != null) {
				// Width from the source's aspect ratio, so the crop in extractThumbnail removes
				// almost nothing.
				double newWidth = (double) tb.getWidth() / tb.getHeight() * MyConfig.getImgWatermarkHeight();
				int extractedWidth = (int) newWidth;
				int extractedHeight = MyConfig.getImgWatermarkHeight();
				Bitmap waterMarkBitmap = ThumbnailUtils.extractThumbnail(tb, extractedWidth, extractedHeight);
				mDefaultShuiyin = ImageUtil.getTransparentBitmap(waterMarkBitmap, MyConfig
						.getDefaultWatermarkAlpha(this));
			} else {
				mDefaultShuiyin = ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),
						MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[] { 5.0f,
						2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext) }, MyConfig
						.getDefaultWatermarkText(mContext), MyConfig
						.getDefaultWatermarkAlpha(mContext), MyConfig.getDefaultTypeface(mContext), null,
						DpiHelper.getDpi(mContext));
			}
		} else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
			String Watermarkpath = MyConfig.getDefaultWatermarkPath(this);
			File file = new File(Watermarkpath);
			// A missing template file leaves the bitmap null, so the text fallback below is used.
			if (file.exists()) {
				Bitmap tb = BitmapFactory.decodeFile(Watermarkpath);
				mDefaultShuiyin = ImageUtil.getTransparentBitmap(tb, MyConfig
						.getDefaultWatermarkAlpha(this));
			}

			if (mDefaultShuiyin == null) {
				mDefaultShuiyin = ImageUtil.createBitmapFromBitmap(MyConfig
								.getDefaultWatermarkColor(mContext),
						MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[] { 5.0f,
								2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext) },
						MyConfig.getDefaultWatermarkText(mContext), MyConfig
								.getDefaultWatermarkAlpha(mContext),
						MyConfig.getDefaultTypeface(mContext), mDefaultShuiyin, DpiHelper.getDpi(mContext));
			}
		} else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_STICK) {
			Bitmap tb = CoverImageManager
					.getStickEncrypt(MyConfig.getDefaultWatermarkPath(this));
			if (tb != null) {
				double newWidth = (double) tb.getWidth() / tb.getHeight() * MyConfig.getImgWatermarkHeight();
				int extractedWidth = (int) newWidth;
				int extractedHeight = MyConfig.getImgWatermarkHeight();
				Bitmap waterMarkBitmap = ThumbnailUtils.extractThumbnail(tb, extractedWidth, extractedHeight);
				mDefaultShuiyin = ImageUtil.getTransparentBitmap(waterMarkBitmap, MyConfig
						.getDefaultWatermarkAlpha(this));
			} else {
				mDefaultShuiyin = ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),
						MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[] { 5.0f,
						2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext) }, MyConfig
						.getDefaultWatermarkText(mContext), MyConfig
						.getDefaultWatermarkAlpha(mContext), MyConfig.getDefaultTypeface(mContext), null,
						DpiHelper.getDpi(mContext));
			}
		} else if (MyConfig.getDefaultWatermarkWatermarkType(this) == MyConfig.WATERMARK_TYPE_VIDEO){

			String Watermarkpath = MyConfig.getDefaultWatermarkPath(this);
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			try {
				if(!Watermarkpath.isEmpty() ) {
					retr.setDataSource(Watermarkpath);
				}
				mDefaultShuiyin = retr.getFrameAtTime();
			}catch(Exception e){
				// Returns from inside the catch, so the text fallback further down is not reached
				// when reading the frame fails.
				return mDefaultShuiyin;
			} finally {
				try {
					retr.release();
				} catch (Exception e) {
				}
			}

			if(mDefaultShuiyin == null) {
				try {
					mDefaultShuiyin = ImageUtil.createBitmapFromBitmap(MyConfig
									.getDefaultWatermarkColor(mContext),
							MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[]{5.0f,
									2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext)},
							MyConfig.getDefaultWatermarkText(mContext), MyConfig
									.getDefaultWatermarkAlpha(mContext),
							MyConfig.getDefaultTypeface(mContext), mDefaultShuiyin, DpiHelper.getDpi(mContext));
				} catch(Exception e){

				}
			}

		}

		return mDefaultShuiyin;
	}

	/**
	 * Builds the first preview. With images it decodes the last entry, sets the blurred background
	 * and the thumbnail, then fits the overlay 250 ms later in mHandler. With none it shows a
	 * random built-in picture. It also runs again after an entry is removed in the popup.
	 */
	public void initMainView() {
		if (mListImgFiles.size() > 0) {

			String filePath = mListImgFiles.get(mListImgFiles.size() - 1);
			mRightShuiyinImg = doWatermarkImg();
			// 预览背景生成
			try {
				// A decode failure is only logged, so the later steps work with whatever
				// mFirstLoadedImg holds.
				mFirstLoadedImg = getFirstLoadingImg(filePath);
				mBlurBackgroundImg = BitmapUtil.blur(this, mFirstLoadedImg, MyConfig.getScreenWidth(this),
						MyConfig.getScreenHeight(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBlurBackgroundImg));

			// 左下角缩略图生成
			mLeftBottomImg = ThumbnailUtils.extractThumbnail(mFirstLoadedImg, MyConfig.BOTTOM_SQURE_WIDTH,
					MyConfig.BOTTOM_SQURE_HEIGHT);
			mOriginalPictureButton.setImageBitmap(mLeftBottomImg);
			// 预览水印图生成
			mWatermarkButton.setImageBitmap(mRightShuiyinImg);
			mHandler.sendEmptyMessageDelayed(UI_UPDATE_SELECTED, 250);// 防止获取长度为零
		} else {
			Random random = new Random();
			mRightShuiyinImg = doWatermarkImg();

			mFirstLoadedImg = BitmapUtil.getBitmapDecodeStreamFromId(this, mDefaultImg[random
					.nextInt(mDefaultImg.length)]);
			mBlurBackgroundImg = BitmapUtil.blur(this, mFirstLoadedImg, MyConfig.getScreenWidth(this),
					MyConfig.getScreenHeight(this));
			mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mBlurBackgroundImg));
			mOriginalPictureButton.setImageBitmap(ThumbnailUtils.extractThumbnail(mFirstLoadedImg, MyConfig.BOTTOM_SQURE_WIDTH,
					MyConfig.BOTTOM_SQURE_HEIGHT));
			mWatermarkButton.setImageBitmap(mRightShuiyinImg);
			mSrcImage.setImageBitmap(mFirstLoadedImg);
		}

	}

	/**
	 * Builds the album popup around a list adapter over mListImgFiles. A tap on a position equal
	 * to the list size, one past the last image, opens the picker. Other taps preview that image.
	 * A long press removes the entry and rebuilds the main view.
	 */
	private PopupWindow showPicturesPopupWindow(Context context, int layoutId, int drawableId) {

		View view = LayoutInflater.from(context).inflate(layoutId, null);
		HorizontalListView Photo_list = (HorizontalListView) view.findViewById(R.id.img_horizon_listview2);
		final HorizontalListViewAdapter mHorizontalListViewAdapter = new HorizontalListViewAdapter(this, mListImgFiles);
		Photo_list.setAdapter(mHorizontalListViewAdapter);

		Photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == mListImgFiles.size()) {
					startSelectOriginalPicturesActivity();
				} else {
					setPreviewView(position);
				}
			}
		});

		Photo_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// The position check leaves the extra cell alone, but the adapter and the main
				// view are refreshed in both cases.
				if (position < mListImgFiles.size())
					mListImgFiles.remove(position);

				mHorizontalListViewAdapter.setImgPath(mListImgFiles);
				mHorizontalListViewAdapter.notifyDataSetChanged();
				initMainView();
				Toast.makeText(ImgMainActivity.this, getResources().getString(R.string.cancel_select_success), Toast.LENGTH_SHORT).show();

				return false;
			}
		});
		PopupWindow p_popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		p_popupWindow.setBackgroundDrawable(getResources().getDrawable(drawableId));
		return p_popupWindow;
	}

	/*
	 * 路径中有空格或冒号（或force为true）时，把path的文件改名为targetPath，不然ffmpeg.so 不能识别
	 */
	private String dealVideoSpacePath(String path, String targetPath, boolean force) {
		// Renames path to targetPath when force is set or path contains a space, an ASCII colon or
		// a full-width colon. It returns the new absolute path only if the rename worked. If
		// targetPath already exists, or creating or renaming fails, the original path is returned
		// unchanged. Example: "/a b.jpg" with a free target "/tmp/x.jpg" becomes "/tmp/x.jpg".
		boolean renamed = false;
		// path路径中有空格返回true
		boolean result = (force || (path != null && (path.contains(" ") || path.contains(" ") ||
				path.contains(":") || path.contains("："))));
		if (result) {
			File sourcePath = new File(path);

			File destPath = new File(targetPath);
			if (destPath.exists())
				renamed = false; // A file already at targetPath is kept as it is.
			else {
				try {
					// An empty file is created at the target before the rename.
					destPath.createNewFile();
					renamed = sourcePath.renameTo(destPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (renamed) {
				return destPath.getAbsolutePath();
			} else {
				return path;
			}
		}
		return path;

	}


	/**
	 * A GIF watermark is a picture type whose saved path ends in lowercase ".gif"; the overlay
	 * then holds a GifDrawable, and saving re-encodes its frames.
	 */
	private boolean isGifWatermark() {
		return isPictureWatermark() && MyConfig.getDefaultWatermarkPath(this).endsWith(".gif");
	}

	/**
	 * Needs both the video type and a lowercase ".mp4" path; isVideoWatermarkType checks only the
	 * type.
	 */
	private boolean isVideoWatermark(){

		return isVideoWatermarkType() && MyConfig.getDefaultWatermarkPath(this).endsWith(".mp4");
	}


	/**
	 * Starts watermarking for one list index; an index at or past the end does nothing, which ends
	 * the chain. It runs on the save task's worker thread for index 0 and on the main thread for
	 * later indices.
	 */
	public void nextImgAddWatermark(int current) {
		if(current < mListImgFiles.size()) {
			L.l("==============current index:" + current + "=====size:" + mListImgFiles.size());
			String inputSourcePath = mListImgFiles.get(current);
			int dotIndex = inputSourcePath.lastIndexOf(".");
			// Temp name keeps the source extension from the last dot, for example ".jpg" from
			// "/x/a b.jpg", and is empty when there is no dot.
			String outputFilePath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator +
					FileUtils.generateFileName(FileUtils.PREFIX_PICTURE,
							dotIndex >= 0 ? inputSourcePath.substring(dotIndex) : "");

			// 是否有空格 处理其中的空格
			inputSourcePath = dealVideoSpacePath(inputSourcePath, outputFilePath, false);

			saveCurrentBitmap(current, mListImgFiles.size(), inputSourcePath);
		}

	}

	/**
	 * Builds and submits the job for one image. For images, the watermark box in source pixels is
	 * the overlay size divided by the zoom. Example: a 200x100 box at zoom 0.27 becomes 740x370,
	 * and with center (1000, 2400) the top-left is (630, 2215). For video, the video view's offset
	 * and size inside its parent are divided by the image's zoom. A thrown exception is logged to
	 * errorlog.txt and gives false.
	 */
	private boolean saveCurrentBitmap(int index, int size, String sourceFilePath) {

		WaterMarkingCmd waterMarkingCmd;
		String pngfilePath;

		String outputFilePath = dealOutImgPath(sourceFilePath, isGifWatermark());

		pngfilePath = dealWatermarkImgPath(index);

		int wipeOffWidth, wipeOffHeight;

		int x, y;
		if(isVideoWatermark() == false) {
			wipeOffWidth = (int) (mWaterMarkImageView.mViewWidth / m_fImgZoomScale.get(index));
			wipeOffHeight = (int) (mWaterMarkImageView.mViewHeight / m_fImgZoomScale.get(index));
			x = (int) m_pfImgMarkCenter.get(index).x - wipeOffWidth / 2;
			y = (int) m_pfImgMarkCenter.get(index).y - wipeOffHeight / 2;
		} else {
			//根据Video view的长和宽，以及Video的长和宽去算启动高度长宽
			int srcImgViewWidth = mSrcImage.getWidth();
			int srcImgViewHeight = mSrcImage.getHeight();

			BitmapFactory.Options bfOption = new BitmapFactory.Options();
			bfOption.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(sourceFilePath, bfOption);
			int img_h = bfOption.outHeight;
			int img_w = bfOption.outWidth;

			double fZoomSize;
			double swdh = (double) img_w / img_h;
			if (swdh > (double) mSrcImage.getWidth() / mSrcImage.getHeight()) {
				L.l("============1====");
				fZoomSize = (double) srcImgViewWidth / img_w;
			} else {
				fZoomSize = (double) srcImgViewHeight / img_h;
				L.l("============2====");
			}
			int videoViewWidth = mWaterMarkVideoView.getWidth();
			int videoViewHeight = mWaterMarkVideoView.getHeight();
			// getX and getY are offsets in the parent's view pixels, so dividing by the zoom gives
			// source-image pixels.
			x = (int) ((1 / fZoomSize) * (mWaterMarkVideoView.getX()));
			y = (int) ((1 / fZoomSize) * (mWaterMarkVideoView.getY()));

			wipeOffWidth = (int) ((1 / fZoomSize) * (videoViewWidth));
			wipeOffHeight = (int) ((1 / fZoomSize) * (videoViewHeight));
		}

		waterMarkingCmd = new WaterMarkingCmd(sourceFilePath, pngfilePath,
				wipeOffWidth, wipeOffHeight, x, y, outputFilePath);
		waterMarkingCmd.setWatermarkType(
				isVideoWatermark() == true ? 4 : 0);

		waterMarkingCmd.setThreadCount(2);

		L.l("=======ffmpeg cmd:" + waterMarkingCmd.toCmdString(this));
		try {
			if(isVideoWatermark() == true){
				// The preview image for a video result goes to the video folder under the output
				// file's base name.
				waterMarkingCmd.setPreviewVideoImagePath(AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator +
						outputFilePath.substring(outputFilePath.lastIndexOf(File.separator)+1, outputFilePath.lastIndexOf(".")));

				m_bIsSaveSucceed = false;

				MyConfig.setIsHardDecode(this, 0);
				String encodeType = MyConfig.getIsHardDecode(this)? "type_hard_decode" : "type_soft_decode";

				// The three action names passed here are the ones UpdateBroadcastReceiver handles
				// for video jobs.
				MTWaterMarkingManager.starWaterMarkingService(this, waterMarkingCmd,
								getVideoDuration(pngfilePath), "marking_iamge_video_action_watermarking_update",
								"marking_image_video_action_watermarking_done",
								"marking_image_video_action_watermarking_cancel", encodeType);

				// Starts the once-per-second polling of the service's percent.
				mPictureVideoHandler.sendEmptyMessage(PICTURE_VIDEO_UPDATE);

			} else {

				String encodeType = !MyConfig.getIsHardDecode(this) ? "type_soft_decode" : "type_hard_decode";
				// The receiver expects these values back as currentIndex and currentTotal to move
				// the chain forward.
				waterMarkingCmd.setImgCurrentIndex(index);
				waterMarkingCmd.setImgCurrentTotal(size);

				MTWaterMarkingManager.starWaterMarkingService(this, waterMarkingCmd, encodeType);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The log file is rewritten on each failure, so it holds only the latest exception; no
			// broadcast follows, so the chain stops here.
			saveStringToFile(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator + "errorlog.txt", e.toString());
		}
		return false;
	}

	/**
	 * Returns the duration metadata in milliseconds, or 0 when the source cannot be opened or the
	 * metadata is missing or not a number, because parseInt throws and the catch keeps 0.
	 */
	private int getVideoDuration(String filePath){

		int duration = 0;
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
			if(!filePath.isEmpty()) {
				retr.setDataSource(filePath);
			}

			String strDuration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			duration = Integer.parseInt(strDuration);

		} catch(Exception e) {

		} finally {
			try {
				retr.release();
			} catch (Exception e) {
			}
		}

		return duration;
	}

	/**
	 * Returns the file the service overlays: a re-encoded GIF for GIF watermarks, the video itself
	 * for the video type, and otherwise the overlay drawable rendered through its matrix at scale
	 * 1. That rendered PNG is written to tmp_watermark.png, which each image overwrites.
	 */
	private  String dealWatermarkImgPath(int index) {
		String pngfilePath;
		if (isGifWatermark()) {
			pngfilePath = saveGifAllFrame(index);
		} else if(isVideoWatermarkType() == true){
			pngfilePath = MyConfig.getDefaultWatermarkPath(this);
		} else {
			Matrix mapTemp = mWaterMarkImageView.getWaterMarkMatrix(1.f);
			Bitmap originalBitmap = DrawableBitmapUtils.drawableToBitmap(mWaterMarkImageView.getWaterMarkDrawable());
			// 设置alpha通道
			originalBitmap.setHasAlpha(true);
			Bitmap fImgAsWatermark = Bitmap.createBitmap(originalBitmap, 0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight(), mapTemp, true);
			pngfilePath = saveTempBitmap(fImgAsWatermark, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator
					+ "tmp_watermark.png", false);
		}
		return pngfilePath;
	}

	/**
	 * Picks the result path and creates it empty. Video watermarks give an .mp4 in the video
	 * folder. GIF sources or GIF watermarks give a .gif in the video folder. Other sources ending
	 * in "png" give a .png, and all remaining ones a .jpg. The suffix checks have no dot and are
	 * case-sensitive.
	 */
	private String dealOutImgPath(String sourceFilePath, boolean isGifWatermark) {
		String outputFilePath;

		if(isVideoWatermark() == true){
			outputFilePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator +
					FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
		} else {
			if (sourceFilePath.endsWith("gif") || isGifWatermark) {
				outputFilePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator +
						FileUtils.generateFileName(FileUtils.PREFIX_PICTURE, ".gif");
			} else if (sourceFilePath.endsWith("png")) {
				outputFilePath = AllConstanceData.getNamePath(AllConstanceData.PicturePathName) + File.separator +
						FileUtils.generateFileName(FileUtils.PREFIX_PICTURE, ".png");
			} else {
				outputFilePath = AllConstanceData.getNamePath(AllConstanceData.PicturePathName) + File.separator +
						FileUtils.generateFileName(FileUtils.PREFIX_PICTURE, ".jpg");
			}
		}
		File file = new File(outputFilePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return outputFilePath;
	}


	private void startShareWatermarkPicturesActivity() {

		Intent intent = new Intent(this, FinishedWatermarkActivity.class);
		startActivity(intent);
	}

	/**
	 * Only records the value; applying and saving alpha happen in the vertical listener's
	 * onStopTrackingTouch.
	 */
	SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			current = progress;

		}
	};

	/**
	 * Rebuilds mRightShuiyinImg for the saved type using the alpha read from MyConfig, not its
	 * argument. Callers must therefore save the new alpha first, as onStopTrackingTouch does. The
	 * overlay and the button are then refreshed; the video type leaves the bitmap unchanged.
	 */
	public void scrollMakeBitmapAlpha(int RightNow) {
		if (MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_WORD) {
			mRightShuiyinImg = ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(mContext),
					MyConfig.getDefaultWatermarkBackgroundColor(mContext), new float[] { 5.0f,
					2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(mContext) },
					MyConfig.getDefaultWatermarkText(mContext), MyConfig
					.getDefaultWatermarkAlpha(mContext), MyConfig.getDefaultTypeface(mContext), null,
					DpiHelper.getDpi(mContext));
		} else if (MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_PICTURE) {
			Bitmap tb = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(ImgMainActivity.this));
			// Uses the height stored in MyConfig, so the rebuilt picture matches the size
			// doWatermarkImg produced.
			double newWidth = (double) tb.getWidth() / tb.getHeight() * MyConfig.getImgWatermarkHeight();
			int extractedWidth = (int) newWidth;
			int extractedHeight = MyConfig.getImgWatermarkHeight();
			Bitmap waterMarkBitmap = ThumbnailUtils.extractThumbnail(tb, extractedWidth, extractedHeight);
			mRightShuiyinImg = ImageUtil.getTransparentBitmap(waterMarkBitmap, MyConfig
					.getDefaultWatermarkAlpha(ImgMainActivity.this));
		} else if (MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_TEMPLATE) {
			Bitmap tb = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(ImgMainActivity.this));
			mRightShuiyinImg = ImageUtil.getTransparentBitmap(tb, MyConfig
					.getDefaultWatermarkAlpha(ImgMainActivity.this));
		} else if (MyConfig.getDefaultWatermarkWatermarkType(ImgMainActivity.this) == MyConfig.WATERMARK_TYPE_STICK) {

			mRightShuiyinImg = ImageUtil.getTransparentBitmap(CoverImageManager
							.getStickEncrypt(MyConfig.getDefaultWatermarkPath(ImgMainActivity.this)), MyConfig
					.getDefaultWatermarkAlpha(ImgMainActivity.this));
		}

		Drawable drawable = isGifWatermark() ?
				getDrawableByPath(MyConfig.getDefaultWatermarkPath(ImgMainActivity.this))
				: DrawableBitmapUtils.bitmapToDrawable(this.getResources(), mRightShuiyinImg);
		mWaterMarkImageView.setWaterMarkDrawable(drawable);
		mWatermarkButton.setImageBitmap(mRightShuiyinImg);
	}

	@Override
	public void onClickPopupWindow(int index, Bitmap mBitmap) {
		// isNoClickProgress marks results that carry no alpha change, so the seek bar keeps its
		// position.
		if (index != WatermarkSettingFragment.isNoClickProgress) {
			verticalAlphaSeekBar.setProgress(index);
		}
		// A bitmap from the settings popup always switches the watermark to the text type; the
		// center is recomputed only when a preview image exists.
		if (mBitmap != null) {
            MyConfig.setDefaultWatermarkWatermarkType(ImgMainActivity.this, MyConfig.WATERMARK_TYPE_WORD);
			mRightShuiyinImg = mBitmap;

			mWatermarkButton.setImageBitmap(mBitmap);
            /*预览效果*/
			showImgWatermark();

			if (mFirstLoadedImg != null) {
				mWaterMarkImageView.setCenterPoint(adjustWatermarkCenterPoint());
				mWaterMarkImageView.setWaterMarkDrawable(DrawableBitmapUtils.bitmapToDrawable(this
						.getResources(), mRightShuiyinImg));
			}
			if (index == 3) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		}
	}
	/**
	 * Re-encodes every frame of the GIF watermark through the overlay's matrix into
	 * temp_watermark.gif and returns that path. It returns null when the path does not load as a
	 * GifDrawable. Example: a 1000 ms GIF with 10 frames gets a 100 ms frame delay. Each frame
	 * posts a progress update whose title names the 1-based image number.
	 */
	public String  saveGifAllFrame(int index){
		GifDrawable gifDrawable = (GifDrawable)getDrawableByPath(MyConfig.getDefaultWatermarkPath(this));

		ByteArrayOutputStream gifByteOS = new ByteArrayOutputStream();
		AnimatedGifEncoder e = new AnimatedGifEncoder();
		e.start(gifByteOS);
		// A repeat count of 0 makes the encoded GIF loop forever.
		e.setRepeat(0);

		if(gifDrawable instanceof GifDrawable)
		{
			Matrix mapTemp = mWaterMarkImageView.getWaterMarkMatrix(1.f);
			int frameCount = gifDrawable.getNumberOfFrames();
			// Guards the division; with no frames the delay is left at the encoder default.
			if (frameCount > 0) {
				e.setDelay(gifDrawable.getDuration() / frameCount); // 帧间延时ms
			}

			// 对GIF动图解码
			for (int j = 0; j < frameCount; j++) {
				Message msg = new Message();
				msg.what = PROGRESS_DIALOG_UPDATEVALUE;
				msg.arg1 = j;
				msg.arg2 = frameCount;
				msg.obj = getString(R.string.str_gif_processing, (index + 1) + "");

				mProgressHandler.sendMessage(msg);

				Bitmap originalBitmap = gifDrawable.seekToFrameAndGet(j);
				// 设置alpha通道
				originalBitmap.setHasAlpha(true);

				Bitmap fImgAsWatermark = Bitmap.createBitmap(originalBitmap, 0, 0,
						originalBitmap.getWidth(), originalBitmap.getHeight(), mapTemp, true);

				e.setTransparent(0xFF000000);
				e.addFrame(fImgAsWatermark);
				L.l("==============frame====:" + j);
			}
			e.finish();

			// The whole GIF is built in memory first, then any old temp file is deleted and the
			// bytes are written out.
			String defaultGifPath = getTempWatermarkGifPath();

			File file = new File(defaultGifPath);
			if (file.exists()) {
				file.delete();
			}

			try {
				FileOutputStream os = new FileOutputStream(defaultGifPath);

				gifByteOS.writeTo(os);
				gifByteOS.flush();
				os.flush();

				gifByteOS.close();
				os.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return defaultGifPath;

		}
		return null;
	}

	/**
	 * Shared by saveGifAllFrame, which writes this file, and deleteTempWatermarkGif, which removes
	 * it when a job finishes.
	 */
	private String getTempWatermarkGifPath() {
		return AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator + "temp_watermark.gif";
	}

	private void deleteTempWatermarkGif() {
		File file = new File(getTempWatermarkGifPath());
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Deleting and recreating the file first means the append-mode writer always starts from an
	 * empty file.
	 */
	private void saveStringToFile(String filePath, String content) {
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			} else {
				f.delete();
				f.createNewFile();
			}
			FileWriter fw = new FileWriter(f.getAbsolutePath(), true);
			BufferedWriter output = new BufferedWriter(fw);
			output.write(content);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as PNG and returns filePath on success, or an empty string on any failure.
	 * The temp directory is created if missing. PNG is lossless, so the quality value of 100 has
	 * no effect. Toasts appear only when isNeedToastSave is true, except for a failed mkdirs,
	 * which always shows one.
	 */
	public String saveTempBitmap(Bitmap bitmap, String filePath, boolean isNeedToastSave) {

		String sdCardDir = "";
		String num = getString(R.string.img_already_saved, filePath);
		File tmpWatermarkFile = new File(filePath);

		File dir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));

		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Toast.makeText(ImgMainActivity.this,
						R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
				return sdCardDir;
			}
		}
		try {

			tmpWatermarkFile.createNewFile();
		} catch (IOException e) {
			if (isNeedToastSave)
				Toast.makeText(ImgMainActivity.this,
						R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return sdCardDir;
		}
		FileOutputStream tmpWatermarkFileOutputStream;
		try {
			tmpWatermarkFileOutputStream = new FileOutputStream(tmpWatermarkFile);
		} catch (FileNotFoundException e) {
			if (isNeedToastSave)
				Toast.makeText(ImgMainActivity.this,
						R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return sdCardDir;
		}

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, tmpWatermarkFileOutputStream);
		try {
			tmpWatermarkFileOutputStream.flush();

			num = getString(R.string.img_already_saved, filePath);

			if (isNeedToastSave)
				Toast.makeText(this, num, Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			if (isNeedToastSave)
				Toast.makeText(ImgMainActivity.this,
						R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();

			return sdCardDir;
		}
		try {
			tmpWatermarkFileOutputStream.close();
			// The path is returned only after close succeeds, so a failed close also gives the
			// empty string.
			sdCardDir = filePath;
		} catch (IOException e) {
		}
		return sdCardDir;
	}
}
