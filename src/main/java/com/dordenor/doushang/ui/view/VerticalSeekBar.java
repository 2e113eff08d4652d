/*
 * Turns the stock horizontal SeekBar upright by swapping width and height when measuring and
 * sizing, so the superclass lays its track out along the view's height. The canvas is then rotated
 * before the superclass draws. Touches never reach the superclass: trackTouch maps the pointer's y
 * position to progress itself, and onTouchEvent brackets each drag with the vertical listener's
 * start and stop calls.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom to top. Progress changes reach the usual
 * OnSeekBarChangeListener; the start and end of a drag reach the OnVerticalSeekBarChangeListener.
 */
public class VerticalSeekBar extends SeekBar {
	public interface OnVerticalSeekBarChangeListener {
		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnVerticalSeekBarChangeListener mVerticalListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
		mVerticalListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass gets the height as its width, so its track spans the vertical extent.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, so its result is swapped back into this
		// view's real orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After rotate(-90) this translate puts drawing x = 0 at the bottom: with a height of 300,
		// x = 0 lands at screen y 300 and x = 300 at y 0, so progress grows upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Running onSizeChanged again with the current size makes the superclass recompute its
		// thumb position for the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch fall through to views below.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mVerticalListener != null) {
					mVerticalListener.onStartTrackingTouch(this);
				}
				setPressed(true);
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				trackTouch(event);
				setPressed(false);
				if (mVerticalListener != null) {
					mVerticalListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A track with no room would divide by zero below, so the touch is ignored.
		if (height <= 0) {
			return;
		}
		// The y value is clamped into the padded track and then inverted: with max 100 and a 200
		// px track, a touch 50 px below the top gives 100 - 25 = 75.
		float y = Math.min(height, Math.max(0, event.getY() - getPaddingTop()));
		setProgress(getMax() - (int) (getMax() * y / height));
	}
}
