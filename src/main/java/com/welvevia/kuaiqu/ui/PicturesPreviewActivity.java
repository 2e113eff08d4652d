/*
 * Shows a swipeable preview of the image or video paths passed in the intent's "All_Select"
 * bundle, with a "current/total" counter and a confirm button that closes the screen. The pager
 * calls initPlayView to hand over the views of a video page, then onClickPlay. Both feed message
 * codes into mHandler, which measures the first frame, toggles playback and shows or hides the
 * play button. When the intent's "From" key asks for it, the button for the current image
 * downloads it on a worker thread and reports through saveHandler. The activity also installs
 * itself as the process-wide uncaught-exception handler until onDestroy.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.MyCatchException;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.DownloadImgUtils;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.view.MyVideoView;
import com.welvevia.kuaiqu.view.ShowPicturePager;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicturesPreviewActivity extends MyCatchException implements ShowPicturePager.OnPlayVideoListener {
	
	private RelativeLayout mBackGroundLayout;
	private ShowPicturePager pager;
	private ShowPicturePager.ViewPagerAdapter adapter;
	TextView tvImageNum;
	Button btnConfirm;
	Button mDeleteButton;
	private int count;
	private Dialog waitingProgresDialog;
	
	private MyVideoView mMyVideoView = null;
	private ImageView mImgFirstFrame = null;
	private ImageButton imgButton;
	private String mVideoPath;
	private boolean m_bIsPreviewing = false;
	/**
	 * Replaced in onCreate by the intent's "AllSelected" list, which is also the list the pager
	 * adapter shows, so index count in this list is the page on screen.
	 */
	public List<String> bmpStr = new ArrayList<String>();//所有图片路径集合
	private Thread.UncaughtExceptionHandler previousExceptionHandler;
	
	/**
	 * These values are the message codes saveHandler switches on: 0 shows the dialog, 1 and 2
	 * dismiss it with a success or failure toast.
	 */
	private int Begin = 0, Success = 1, Error = 2;
	/**
	 * Runs on the thread that created the activity, so the save thread can post dialog and toast
	 * updates here instead of touching views itself.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitingProgresDialog = WaitingProgressDialog.createWaitingProgressDialog(PicturesPreviewActivity.this,
						"正在保存，请稍等!");
				waitingProgresDialog.show();
				break;
			case 1:
				waitingProgresDialog.dismiss();
				Toast.makeText(PicturesPreviewActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				waitingProgresDialog.dismiss();
				Toast.makeText(PicturesPreviewActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Message codes: 1 refreshes the page counter, 2 measures the video's first frame, 3 toggles
	 * playback, 4 toggles the play button with a slide animation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				int size = bmpStr.size();
				if(size == 0){
					btnConfirm.setEnabled(false);
					tvImageNum.setText("");
				}else{
					// Integer addition happens before string concatenation, so count 2 with size 5
					// shows "3/5".
					tvImageNum.setText(count+1 + "/" + size);
				}
			}else if(msg.what == 2){
					initVideoWidthHeight();
			}else if (msg.what == 3) {
				if(mVideoPath != null && mVideoPath.isEmpty()){
					Toast.makeText(PicturesPreviewActivity.this, "请先选择文件", Toast.LENGTH_SHORT).show();
					return;
				}
				// m_bIsPreviewing decides the direction of the toggle, so the same message both
				// starts and stops playback.
				if (!m_bIsPreviewing){
					startPlay();
				}else{
					stopPreviewClicked();
				}
			} else if (msg.what == 4) {
				if(imgButton.getVisibility() == View.VISIBLE){
					Animation anim07 = AnimationUtils.loadAnimation(PicturesPreviewActivity.this, R.anim.splash_slide_out);
					imgButton.startAnimation(anim07);
					imgButton.setVisibility(View.INVISIBLE);;
				}else if(imgButton.getVisibility() == View.INVISIBLE){
					imgButton.setVisibility(View.VISIBLE);
					Animation anim07 = AnimationUtils.loadAnimation(PicturesPreviewActivity.this, R.anim.splash_slide_in);
					imgButton.startAnimation(anim07);
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity becomes the handler for uncaught exceptions on every thread, including the
		// save thread, until it is destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.activity_pictures_preview);
		mBackGroundLayout = (RelativeLayout)findViewById(R.id.pictures_layout);
		tvImageNum = (TextView) this.findViewById(R.id.tv_num_of_images);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicturesPreviewActivity.this.finish();
			}
		};
		btnConfirm = (Button) this.findViewById(R.id.btn_to_confirm);//确定按钮	
		btnConfirm.setOnClickListener(listener);
		mDeleteButton = (Button) findViewById(R.id.photo_bt_del);
		Intent oldIntent = getIntent();
		if (oldIntent != null) {
			Bundle b = oldIntent.getBundleExtra("All_Select");
			if(b != null){
				// The key "AllSelected" inside the "All_Select" bundle matches what
				// SelectOriginalPictruesActivity puts when it opens a preview.
				bmpStr = b.getStringArrayList("AllSelected");
				if (bmpStr != null) {
					// Only for this source does the delete button become a download button. For
					// other sources it keeps whatever the layout gives it.
					if("showBaidu".equalsIgnoreCase(b.getString("From"))){
						mDeleteButton.setText("下载此图");
						mDeleteButton.setVisibility(View.VISIBLE);
						mDeleteButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Nothing is downloaded unless every check in adjustUserRules
								// passes, and each failure shows its own toast.
								if (!adjustUserRules()) {
									return;
								}
								saveBitmap();
							}
						});
					}
				}
			}
		}
		pager = (ShowPicturePager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		adapter = pager.new ViewPagerAdapter(this, bmpStr);
		pager.setOnPlayVideoListener(this);
		pager.setAdapter(adapter);
		count = 0;
		// With count 0 the counter reads "1/size", or the confirm button is disabled if the list
		// is empty.
		mHandler.sendEmptyMessage(1);
	}
	
	private void saveBitmap() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveHandler.sendEmptyMessage(Begin);
				// Reads the page index when the thread runs, so the image saved is the one on
				// screen at that moment.
				String url = bmpStr.get(count);
				// The file goes into the folder that AllConstanceData resolves for VideoPathName,
				// under a timestamped name from getSaveFileName.
				String savePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)+File.separator + getSaveFileName(url);
				if (DownloadImgUtils.downloadImgByUrl(url,
						new File(savePath))) {
					saveHandler.sendEmptyMessage(Success);
					// The file is handed to the media scan and the shared folder list is refreshed
					// only after a successful download, so a failed save leaves both untouched.
					ImageUtils.fileScan(PicturesPreviewActivity.this, savePath);
					GetImageFolderSingleInstance.Instance(PicturesPreviewActivity.this).flashInit();
				} else {
					saveHandler.sendEmptyMessage(Error);
				}
			}
		}).start();
		
	}
	/**
	 * Keeps the extension including the dot. For example, "a/b.jpg" gives APP_TAG + date string +
	 * ".jpg". A name whose last path segment has no "." gets no extension.
	 */
	public String getSaveFileName(String name) {
		String file = name.replaceAll("[?#].*$", "");
		file = file.substring(file.lastIndexOf('/') + 1);
		int dot = file.lastIndexOf('.');
		String str = dot >= 0 ? file.substring(dot) : "";
		return AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + str;
	}
	private boolean adjustUserRules(){
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LoginUserManager.isVIP()) {
			Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The user's rules string is decrypted with their web token, and the result must grant the
		// VIP watermark rule. Being logged in and VIP alone is not enough.
		boolean b = RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken()));
		if (!b) {
			Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// count tracks the selected page, and both the counter and saveBitmap read it.
			count = position;
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Any change in scroll state, even the start of a drag, stops a playing video and
			// resets the button to its play image.
			if(mMyVideoView!=null && mMyVideoView.isPlaying()){
				mMyVideoView.stopPlayback();
				m_bIsPreviewing = false;
				imgButton.setBackgroundResource(R.drawable.video_player_bg);
			}
		}
	};
	@Override
	public void onClickPlay() {
		
		// Installed again on each click, replacing the listeners set in initPlayView.
		mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMyVideoView.start();
			}
		});
		
		mMyVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreviewClicked();
			}
		});
		mMyVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed. A press only schedules message 4 to
				// show or hide the play button.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					mHandler.sendEmptyMessageDelayed(4, 10);
				}
				return false;
			}
		});
		// Playback is toggled through the handler 50 ms later instead of directly.
		mHandler.sendEmptyMessageDelayed(3, 50);
	}
	
	void stopPreviewClicked() {
		m_bIsPreviewing = false;
		mMyVideoView.stopPlayback();
		imgButton.setVisibility(View.VISIBLE);;
		imgButton.setBackgroundResource(R.drawable.video_player_bg);
		// The still frame covers the area again while the video view is hidden.
		mImgFirstFrame.setVisibility(View.VISIBLE);
		mMyVideoView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void startPlay() {
	        m_bIsPreviewing = true;
	        imgButton.setBackgroundResource(R.drawable.video_pause_bg);
	        mMyVideoView.setVisibility(View.VISIBLE);
	        mImgFirstFrame.setVisibility(View.INVISIBLE);
	        try{
	        	mMyVideoView.setVideoPath(mVideoPath);
	        }catch(Exception e){
	        	
	        }
	        // After two seconds message 4 hides the play button if it is still visible.
	        mHandler.sendEmptyMessageDelayed(4, 2000);
	}
	
	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 // The saved handler is restored only while this activity is still the default, so a
		 // handler installed later by other code is not replaced.
		 if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			 Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		 }
		 if (mMyVideoView != null && mMyVideoView.isPlaying()) {
			 mMyVideoView.stopPlayback();
		 }
	}
	
	public void initVideoWidthHeight() {
		MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			// The User-Agent header is sent with the request when the retriever opens a network
			// path.
			if(!mVideoPath.isEmpty()){
				HashMap<String, String>  hashMap = new HashMap<String, String>();     
				 hashMap.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");  
				
				mMediaMetadataRetriever.setDataSource(mVideoPath,hashMap);
			}
			Bitmap mBitmap = mMediaMetadataRetriever.getFrameAtTime();
			int firstWidth = mBitmap.getWidth();
			int firstHeight = mBitmap.getHeight();
			mImgFirstFrame.setImageBitmap(mBitmap);
			mImgFirstFrame.invalidate();
			float w 	= mImgFirstFrame.getWidth();
			float h 	= mImgFirstFrame.getHeight();
			int realW;
			int realH;
			double a = firstWidth;
			double b = firstHeight;
			// Example: a 1920x1080 frame gives scale 1.78, so on a 720-wide view it is set to
			// 720x404. A 720x1280 frame gives 0.5625, so on a 1000-high view it is set to
			// 562x1000. A square frame takes the height branch.
			double scale = a / b;
			// fit the frame's aspect ratio inside the preview image bounds
			if(scale>1) {
				realW = (int) w;
				realH = (int) (w / scale);
			} else {
				realH = (int) h;
				realW = (int) (h * scale);
			}
			mMyVideoView.setVideoScale(realW, realH);
		} catch (Exception e) {
			Log.e("SDLMain", "MediaMetadataRetriever exception " + e);
		} finally {
			try {
				// The retriever is released in every case, including when setDataSource or
				// getFrameAtTime throws.
				mMediaMetadataRetriever.release();
			} catch (Exception e) {
				Log.e("SDLMain", "MediaMetadataRetriever release exception " + e);
			}
		}
	}

	@Override
	public void initPlayView(MyVideoView videoView, String videoPath,
			ImageView imgFrame, ImageButton imgBtn) {
		// These views belong to the pager's current video page, and all later playback code works
		// on these fields.
		mMyVideoView = videoView;
		mVideoPath = videoPath;
		mImgFirstFrame = imgFrame;
		imgButton = imgBtn;
		mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
					mMyVideoView.start();
			}
		});
		mMyVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreviewClicked();
			}
		});
		// The first-frame measurement runs through the handler 30 ms after this call returns.
		mHandler.sendEmptyMessageDelayed(2, 30);

	}
		
}
