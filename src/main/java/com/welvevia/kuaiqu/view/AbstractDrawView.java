/*
 * A base View that holds a background bitmap fitted inside the view. setBackgroundBitmap keeps the
 * original, computes mBitmapScale, builds a display-size mutable bitmap centred at
 * currentDrawPoint, and requests a redraw. Subclasses draw currentBackgroundBitmap at that point
 * and use the scale to map back to original pixels. If the view is not laid out yet,
 * setViewWidthHeight must come first; otherwise the size is zero and the scale stays 1.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带背景图的绘制视图。背景图按视图大小缩放（mBitmapScale = 显示尺寸 / 原图尺寸），
 * currentDrawPoint 是缩放后的图在视图中的左上角。
 */
public abstract class AbstractDrawView extends View {

	// 背景图显示方式：按比例缩放到视图内
	public enum SHOW_TYPE {
		SCALE
	}

	// 背景图位置：居中
	public enum POSITION {
		CENTER_CENTER
	}

	protected Bitmap originalBackgroundBitmap;
	protected Bitmap currentBackgroundBitmap;
	protected PointF currentDrawPoint = new PointF();
	protected float mBitmapScale = 1.0F;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected int viewWidth;
	protected int viewHeight;

	public AbstractDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewWidthHeight(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setBackgroundBitmap(Bitmap bitmap, SHOW_TYPE showType, POSITION position) {
		originalBackgroundBitmap = bitmap;
		if (bitmap == null) {
			currentBackgroundBitmap = null;
			invalidate();
			return;
		}
		// A size given through setViewWidthHeight wins over the measured size.
		int w = viewWidth > 0 ? viewWidth : getWidth();
		int h = viewHeight > 0 ? viewHeight : getHeight();
		// Fit-inside scale. For a 4000x3000 image in a 1080x1920 view, min(0.27, 0.64) = 0.27, so
		// the image is shown at 1080x810.
		mBitmapScale = (w > 0 && h > 0)
				? Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()) : 1.0F;
		int showW = Math.max(1, Math.round(bitmap.getWidth() * mBitmapScale));
		int showH = Math.max(1, Math.round(bitmap.getHeight() * mBitmapScale));
		// When no resize is needed, a mutable copy is still made so drawing never touches the
		// original. A null config falls back to ARGB_8888.
		currentBackgroundBitmap = (showW == bitmap.getWidth() && showH == bitmap.getHeight())
				? bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true) : Bitmap.createScaledBitmap(bitmap, showW, showH, true);
		// For the example above, left is 0 and top is (1920 - 810) / 2 = 555. Integer division
		// drops the half pixel.
		currentDrawPoint.set(Math.max(0, (w - showW) / 2), Math.max(0, (h - showH) / 2));
		invalidate();
	}
}
