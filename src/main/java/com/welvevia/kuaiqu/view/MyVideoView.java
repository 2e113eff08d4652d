/*
 * A VideoView that records the source video's pixel size and can be forced to a given measured
 * size. setVideoPath reads width and height from the file's metadata before passing the path on,
 * and the wrapped prepared listener replaces them with the player's values. Both stay 0 until one
 * of these reads succeeds. setVideoScale stores a target size that onMeasure reports instead of
 * the normal measurement.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可指定显示尺寸的 VideoView，并给出视频本身的宽高
 */
public class MyVideoView extends VideoView {

	private int mScaleWidth;
	private int mScaleHeight;
	private int mVideoWidth;
	private int mVideoHeight;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVideoPath(String path) {
		// Reset first so a failed read does not leave the previous video's size behind.
		mVideoWidth = 0;
		mVideoHeight = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Runtime exceptions here are swallowed, including NumberFormatException from
			// parseInt, leaving the size at 0.
			retriever.setDataSource(path);
			String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
				mVideoWidth = Integer.parseInt(w);
				mVideoHeight = Integer.parseInt(h);
			}
		} catch (RuntimeException e) {
			// 读不到时等 onPrepared 再取
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// 忽略释放异常
			}
		}
		super.setVideoPath(path);
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		// The player's size is picked up only if some caller installs a listener through this
		// method; passing null is enough, since the wrapper checks for it.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != null && mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
					mVideoWidth = mp.getVideoWidth();
					mVideoHeight = mp.getVideoHeight();
				}
				if (l != null) {
					l.onPrepared(mp);
				}
			}
		});
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	// 指定显示宽高
	public void setVideoScale(int width, int height) {
		mScaleWidth = width;
		mScaleHeight = height;
		// The layout params are updated too so the parent lays the view out at that size. They are
		// null before the view has a parent.
		if (getLayoutParams() != null) {
			getLayoutParams().width = width;
			getLayoutParams().height = height;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be positive, so setVideoScale(0, 0) returns to normal measuring. While
		// set, the parent's measure specs are ignored.
		if (mScaleWidth > 0 && mScaleHeight > 0) {
			setMeasuredDimension(mScaleWidth, mScaleHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
