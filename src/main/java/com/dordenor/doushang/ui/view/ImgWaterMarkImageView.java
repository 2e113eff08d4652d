package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pl.droidsonroids.gif.DrawableWatermarkImageView;

/**
 * The Bitmap sibling of DrawableWatermarkImageView: a movable, rotatable watermark bitmap drawn
 * over an optional photo (fitted to the view).
 */
public class ImgWaterMarkImageView extends DrawableWatermarkImageView {
	public interface OnWaterMarkViewTouchListener {
		void onTouchInTheWaterMark();

		void onWaterMarkViewTouchEvent(MotionEvent event);
	}

	private Bitmap mWaterMarkBitmap;
	private Bitmap mPhoto;
	private final Paint mPhotoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix mPhotoMatrix = new Matrix();

	public ImgWaterMarkImageView(Context context) {
		super(context);
	}

	public ImgWaterMarkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgWaterMarkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bitmap getWaterMarkBitmap() {
		return mWaterMarkBitmap;
	}

	public void setWaterMarkBitamp(Bitmap bitmap) {
		mWaterMarkBitmap = bitmap;
		setWaterMarkDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
	}

	/** Measuring moves a watermark that no one has placed to the view's middle: it is drawn there. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setWaterMarkBitamp(mWaterMarkBitmap);
	}

	/** Shows a photo under the watermark; null clears it. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmap(bm, true);
	}

	/** reset is kept for callers; the photo is always fitted to the view. */
	public void setImageBitmap(Bitmap bm, boolean reset) {
		mPhoto = bm;
		invalidate();
	}

	/** The watermark's place in the shown photo's pixels (in the view's while no photo is shown). */
	@Override
	public WaterMarkPosition getWaterMarkPosition(float rate) {
		WaterMarkPosition position = super.getWaterMarkPosition(rate);
		Matrix toPhoto = new Matrix();
		if (mPhoto == null || !fitPhoto().invert(toPhoto)) {
			return position;
		}
		toPhoto.preConcat(position.getMatrix());
		return new WaterMarkPosition(toPhoto);
	}

	private Matrix fitPhoto() {
		mPhotoMatrix.setRectToRect(new RectF(0, 0, mPhoto.getWidth(), mPhoto.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		return mPhotoMatrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPhoto != null && !mPhoto.isRecycled()) {
			canvas.drawBitmap(mPhoto, fitPhoto(), mPhotoPaint);
		}
		super.onDraw(canvas);
	}
}
