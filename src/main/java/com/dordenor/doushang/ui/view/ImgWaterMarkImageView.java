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

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPhoto != null && !mPhoto.isRecycled()) {
			mPhotoMatrix.setRectToRect(new RectF(0, 0, mPhoto.getWidth(), mPhoto.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(mPhoto, mPhotoMatrix, mPhotoPaint);
		}
		super.onDraw(canvas);
	}
}
