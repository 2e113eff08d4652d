/*
 * Shows a swipeable preview of the path list passed in the launching intent, with a
 * "current/total" counter and a confirm button that just closes the screen. When ShowPicturePager
 * reaches a video it calls initPlayView with its video view, path, first-frame image and play
 * button; these are stored in fields and message 2 later loads the first frame and sizes the video
 * to it. A play click goes through onClickPlay and message 3, which switches between startPlay and
 * stopPreviewClicked according to m_bIsPreviewing. All view updates run through mHandler on the
 * main thread, and the page listener stops playback on scrolling and refreshes the counter.
 */
package com.dordenor.doushang.activity;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ShowPicturePager;
import com.syvolin.utils.MyCatchException;
import com.welvevia.kuaiqu.view.MyVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 浏览图片
 */
public class PicturesPreviewActivity extends MyCatchException implements
		ShowPicturePager.OnPlayVideoListener {
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/* 视频播放 */
	private MyVideoView mMyVideoView;
	/**
	 * The four playback fields below stay null until the pager calls initPlayView, so the play and
	 * handler paths that use them depend on that call having happened first.
	 */
	private String mVideoPath;
	private ImageView mImgFirstFrame = null;
	private ImageButton imgButton;
	/**
	 * True from startPlay until stopPreviewClicked or a scroll stops playback; message 3 reads it
	 * to decide whether a click starts or stops.
	 */
	private boolean m_bIsPreviewing = false;
	private ShowPicturePager pager;
	private ShowPicturePager.ViewPagerAdapter adapter;
	TextView tvImageNum;
	Button btnConfirm;
	/**
	 * Replaced in onCreate by the intent's list when one is present; the adapter and the counter
	 * both read this list.
	 */
	public List<String> bmpStr = new ArrayList<String>();
	private RelativeLayout mBackGroundLayout;
	/**
	 * Zero-based index of the current page, shown one-based in the counter.
	 */
	private int count;
	private Thread.UncaughtExceptionHandler previousExceptionHandler;

	/**
	 * Created during activity construction, so it is bound to the main thread; message 1 refreshes
	 * the counter, 2 loads the first frame and 3 toggles playback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int size = bmpStr.size();
				// With no entries the confirm button is disabled and the counter is blank rather
				// than showing "1/0".
				if (size == 0) {
					btnConfirm.setEnabled(false);
					tvImageNum.setText("");
				} else {
					// For example, page index 2 of a 5-item list shows "3/5".
					int selectPictureNum = count + 1;
					tvImageNum.setText(selectPictureNum + "/" + size);
				}
			} else if (msg.what == 2) {
				initVideoWidthHeight();
			} else if (msg.what == 3) {
				// Only a non-null empty path gets the choose-file prompt; any other path goes on
				// to the play toggle.
				if (mVideoPath != null && mVideoPath.isEmpty()) {
					Toast.makeText(PicturesPreviewActivity.this, R.string.choose_file, Toast.LENGTH_SHORT).show();
				} else {
					if (!m_bIsPreviewing) {
						startPlay();
					} else {
						stopPreviewClicked();
					}
				}
			} else if (msg.what == 4) {

			} else if (msg.what == 5) {

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uncaught exceptions on threads without their own handler go to this activity until it is
		// destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is kept so onDestroy can put it back.
		Thread.setDefaultUncaughtExceptionHandler(this);

		setContentView(R.layout.activity_shuiyin_preview);
		mBackGroundLayout = (RelativeLayout) findViewById(R.id.pictures_layout);
		tvImageNum = (TextView) findViewById(R.id.tv_num_of_images);
		btnConfirm = (Button) findViewById(R.id.btn_to_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			// The paths arrive as the string list "SELECT_LIST" inside the bundle extra "VALUE".
			Bundle bundle = intent.getBundleExtra("VALUE");
			if (bundle != null) {
				bmpStr = bundle.getStringArrayList("SELECT_LIST");
			}
		}

		pager = (ShowPicturePager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		// The adapter is built only after bmpStr has been replaced from the intent, so it pages
		// over the passed list. It is an inner class and needs the pager instance.
		adapter = pager.new ViewPagerAdapter(this, bmpStr);
		// 给pager设置点击播放事件
		pager.setOnPlayVideoListener(this);
		pager.setAdapter(adapter);

		count = 0;
		// Starts at page 0 and shows the first counter value before any swipe.
		mHandler.sendEmptyMessage(1);

	}

	/* 滑动事件处理 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Any scroll-state change while a video is playing stops it and restores the play
			// icon, so a video never keeps playing behind another page.
			if (mMyVideoView != null && mMyVideoView.isPlaying()) {// 用户在播放的时候滑动了
				mMyVideoView.stopPlayback();// 停止播放
				m_bIsPreviewing = false;
				imgButton.setBackgroundResource(R.drawable.video_player_bg);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps count in step with the visible page; the counter is refreshed through the
			// handler.
			count = position;
			mHandler.sendEmptyMessage(1);
		}

	};

	// 点击播放
	@Override
	public void onClickPlay() {

		/* 准备 */
		mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMyVideoView.start();
			}
		});

		/* 播放完成 */
		mMyVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreviewClicked();
			}
		});

		mMyVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHandler.sendEmptyMessageDelayed(4, 10);
				}

				return false;
			}
		});

		// The short delay lets the listeners above be in place before message 3 starts or stops
		// playback.
		mHandler.sendEmptyMessageDelayed(3, 50);
	}

	/**
	 * Resets the play state and swaps the video view for the first-frame image and play button; it
	 * is used both on completion and when a click stops playback.
	 */
	void stopPreviewClicked() {
		m_bIsPreviewing = false;
		imgButton.setVisibility(View.VISIBLE);
		imgButton.setBackgroundResource(R.drawable.video_player_bg);
		mImgFirstFrame.setVisibility(View.VISIBLE);
		mMyVideoView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Playback begins in the prepared listener after setVideoPath; an exception from setVideoPath
	 * is swallowed, leaving the view shown with nothing playing.
	 */
	public void startPlay() {
		m_bIsPreviewing = true;
		imgButton.setBackgroundResource(R.drawable.video_pause_bg);
		mMyVideoView.setVisibility(View.VISIBLE);
		mImgFirstFrame.setVisibility(View.INVISIBLE);
		try {
			mMyVideoView.setVideoPath(mVideoPath);
		} catch (Exception e) {
		}
		mHandler.sendEmptyMessageDelayed(4, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is restored only if it is still this activity, so a handler installed later
		// elsewhere is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		if (mMyVideoView != null && mMyVideoView.isPlaying()) {// 在播放的时候退出
			mMyVideoView.stopPlayback();// 停止播放
		}
	}

	/**
	 * Loads the video's first frame into the image view and scales the video to fit the view's
	 * current size with the frame's aspect ratio. A landscape 1920x1080 frame (ratio about 1.78)
	 * in a 720-pixel-wide view gives height 720/1.78 = 405. A portrait 1080x1920 frame (ratio
	 * 0.5625) in a 1280-pixel-high view gives width 720. Any exception, including a missing frame,
	 * is only logged.
	 */
	public void initVideoWidthHeight() {

		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
			if (!mVideoPath.isEmpty()) {
				HashMap<String, String> headers = new HashMap<String, String>();
				// These headers are passed with the request when the path is a remote source.
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				retr.setDataSource(mVideoPath, headers);
			}
			Bitmap bitmap = retr.getFrameAtTime();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			mImgFirstFrame.setImageBitmap(bitmap);
			mImgFirstFrame.invalidate();
			int imageWidth = mImgFirstFrame.getWidth();
			int imageHeight = mImgFirstFrame.getHeight();
			double videoRatio = ((double) width) / height;
			if (videoRatio > 1) {
				imageHeight = (int) (imageWidth / videoRatio);
			} else {
				imageWidth = (int) (imageHeight * videoRatio);
			}
			mMyVideoView.setVideoScale(imageWidth, imageHeight);
		} catch (Exception ex) {
			Log.e("SDLMain", "MediaMetadataRetriever exception " + ex);
		} finally {
			try {
				// The retriever is released even on failure; errors from release itself are
				// ignored.
				retr.release();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void initPlayView(MyVideoView mMyVideoView, String mVideoPath, ImageView mImgFirstFrame, ImageButton imgButton) {
		this.mMyVideoView = mMyVideoView;
		this.mVideoPath = mVideoPath;
		this.mImgFirstFrame = mImgFirstFrame;
		this.imgButton = imgButton;
		/* 准备 */
		this.mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				PicturesPreviewActivity.this.mMyVideoView.start();
			}
		});

		/* 播放完成 */
		this.mMyVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreviewClicked();
			}
		});
		mHandler.sendEmptyMessageDelayed(2, 30);
	}

}
