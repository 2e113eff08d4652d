/*
 * Holds its centre x clamped to the limits given to setLimit and moves by translation. The touch
 * handler converts touches to the same coordinates by adding getX(). Each change repaints the
 * RangeSeekBar so the bar can follow the thumb.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * RangeSeekBar 的拖动滑块。位置以中心 x 表示，限制在 [left, right] 之间，
 * 变化时回调 0~100 的位置值。
 */
public class ThumbView extends ImageView {

	public interface OnThumbListener {
		void onThumbChange(int pos);
	}

	private RangeSeekBar mRangeSeekBar;
	private OnThumbListener mOnThumbListener;
	private int mCenterX;
	private int mLeftLimit, mRightLimit;
	private boolean mMoving;

	public ThumbView(Context context) {
		super(context);
	}

	public void setRangeSeekBar(RangeSeekBar rangeSeekBar) {
		mRangeSeekBar = rangeSeekBar;
	}

	public void setOnThumbListener(OnThumbListener listener) {
		mOnThumbListener = listener;
	}

	public void setLimit(int left, int right) {
		mLeftLimit = left;
		mRightLimit = right;
	}

	public int getCenterX() {
		return mCenterX;
	}

	public void setCenterX(int centerX) {
		mCenterX = Math.max(mLeftLimit, Math.min(mRightLimit, centerX));
		// The translation shifts the view so that its middle lies at mCenterX from its layout
		// left.
		setTranslationX(mCenterX - getMeasuredWidth() / 2);
		if (mOnThumbListener != null && mRightLimit > mLeftLimit) {
			// Positions are integers: limits of 50 and 250 with a centre of 150 give 100*100/200 =
			// 50. There is no callback when the range is empty or inverted.
			mOnThumbListener.onThumbChange(100 * (mCenterX - mLeftLimit) / (mRightLimit - mLeftLimit));
		}
		if (mRangeSeekBar != null) {
			mRangeSeekBar.invalidate();
		}
	}

	public boolean isMoving() {
		return mMoving;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Adding getX() to the touch's x within the view gives the touch in the parent's
		// coordinates.
		int x = (int) (getX() + event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down only marks the thumb as moving; the thumb moves only on a move event or on
			// release.
			mMoving = true;
			break;
		case MotionEvent.ACTION_MOVE:
			setCenterX(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setCenterX(x);
			mMoving = false;
			break;
		}
		if (mRangeSeekBar != null) {
			mRangeSeekBar.invalidate();
		}
		return true;
	}
}
