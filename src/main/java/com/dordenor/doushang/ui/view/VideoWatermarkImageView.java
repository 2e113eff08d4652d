/*
 * Sizing runs through mVideoWidth and mVideoHeight. setVideoScale stores them and requests a
 * layout, onMeasure reports them as the exact size, and onLayout then moves the control button
 * onto the new corner. Dragging the view shifts its translation by the raw pointer delta. The
 * button's own touch listener turns a horizontal drag into a new scale that keeps the starting
 * aspect ratio.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * A video used as a watermark: shown at the size given by setVideoScale, moved by dragging it,
 * and resized (keeping its aspect ratio) by dragging the control button, which follows its
 * bottom-right corner.
 */
public class VideoWatermarkImageView extends VideoView {
	/**
	 * Smallest width, in pixels, that a resize may set; the height follows the ratio and can end
	 * up below it.
	 */
	private static final int MIN_SIZE = 48;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Raw pointer position of the previous event, stored on every event including DOWN, so the
	 * first MOVE measures from the touch-down point.
	 */
	private float mLastX, mLastY;
	private View mControlButton;

	public VideoWatermarkImageView(Context context) {
		super(context);
	}

	public VideoWatermarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoWatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the video at width x height pixels. */
	public void setVideoScale(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		requestLayout();
		invalidate();
	}

	public void setVideoControlButton(View button) {
		mControlButton = button;
		mControlButton.setOnTouchListener(new OnTouchListener() {
			private float mStartX;
			private int mStartWidth;
			private int mStartHeight;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mStartX = event.getRawX();
					mStartWidth = getWidth();
					mStartHeight = getHeight();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE && mStartWidth > 0) {
					// Only the x delta counts, and mStartWidth > 0 keeps the division defined.
					// Starting at 200 x 100, a drag of +60 gives 260 x 130; a drag of -180 gives
					// 20, raised to 48, with height 24.
					int width = Math.max(MIN_SIZE, (int) (mStartWidth + event.getRawX() - mStartX));
					setVideoScale(width, mStartHeight * width / mStartWidth);
				}
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both sizes are positive, normal VideoView measuring applies; after that the
		// parent's specs are ignored.
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeControlButton();
	}

	private void placeControlButton() {
		if (mControlButton != null) {
			// Centres the button on the bottom-right corner in parent coordinates, using getX and
			// getY so the drag translation is included.
			mControlButton.setX(getX() + getWidth() - mControlButton.getWidth() / 2f);
			mControlButton.setY(getY() + getHeight() - mControlButton.getHeight() / 2f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setX(getX() + event.getRawX() - mLastX);
			setY(getY() + event.getRawY() - mLastY);
			// setX and setY change only the translation and trigger no layout, so the button is
			// repositioned here by hand.
			placeControlButton();
		}
		mLastX = event.getRawX();
		mLastY = event.getRawY();
		return true;
	}
}
