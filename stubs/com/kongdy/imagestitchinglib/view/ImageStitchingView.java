// Stand-in for com.kongdy.imagestitchinglib.view.ImageStitchingView (image stitching library, not
// served): shows the added images joined one after another and renders the joined image.
package com.kongdy.imagestitchinglib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImageStitchingView extends View {

	public interface OnGenerateBitmapListener {
		void onError(Throwable throwable, int orientation);

		void onResourceReady(Bitmap resource, int orientation);
	}

	public static final int VERTICAL = 6;
	public static final int HORIZONTAL = 7;

	private final List<Bitmap> images = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private OnGenerateBitmapListener listener;
	private int orientation = VERTICAL;

	public ImageStitchingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGenerateBitmapListener(OnGenerateBitmapListener listener) {
		this.listener = listener;
	}

	// 6 纵向拼接，7 横向拼接
	public void setCurrentOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	public void addImage(Bitmap bitmap) {
		if (bitmap != null) {
			images.add(bitmap);
			requestLayout();
			invalidate();
		}
	}

	public void clearImage() {
		images.clear();
		requestLayout();
		invalidate();
	}

	// 纵向按第一张的宽度、横向按第一张的高度等比缩放，依次排列
	private List<RectF> layoutImages(float scale) {
		List<RectF> rects = new ArrayList<RectF>();
		float offset = 0;
		for (Bitmap b : images) {
			Bitmap first = images.get(0);
			float w, h;
			if (orientation == HORIZONTAL) {
				h = first.getHeight() * scale;
				w = b.getWidth() * h / b.getHeight();
				rects.add(new RectF(offset, 0, offset + w, h));
				offset += w;
			} else {
				w = first.getWidth() * scale;
				h = b.getHeight() * w / b.getWidth();
				rects.add(new RectF(0, offset, w, offset + h));
				offset += h;
			}
		}
		return rects;
	}

	private float previewScale(int width, int height) {
		if (images.isEmpty()) {
			return 1;
		}
		Bitmap first = images.get(0);
		return orientation == HORIZONTAL ? (float) height / first.getHeight() : (float) width / first.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (images.isEmpty()) {
			return;
		}
		List<RectF> rects = layoutImages(previewScale(getMeasuredWidth(), getMeasuredHeight()));
		RectF last = rects.get(rects.size() - 1);
		if (orientation == HORIZONTAL) {
			setMeasuredDimension((int) Math.ceil(last.right), getMeasuredHeight());
		} else {
			setMeasuredDimension(getMeasuredWidth(), (int) Math.ceil(last.bottom));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<RectF> rects = layoutImages(previewScale(getWidth(), getHeight()));
		for (int i = 0; i < rects.size(); i++) {
			canvas.drawBitmap(images.get(i), null, rects.get(i), paint);
		}
	}

	// 在后台线程按原图尺寸生成拼接图，结果回调到主线程
	public void generateBitmap() {
		final List<Bitmap> copy = new ArrayList<Bitmap>(images);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				Throwable error = null;
				try {
					if (copy.isEmpty()) {
						throw new IllegalStateException("没有图片");
					}
					List<RectF> rects = layoutImages(1);
					RectF last = rects.get(rects.size() - 1);
					result = Bitmap.createBitmap(Math.round(orientation == HORIZONTAL ? last.right : last.width()),
							Math.round(orientation == HORIZONTAL ? last.height() : last.bottom), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					for (int i = 0; i < rects.size(); i++) {
						canvas.drawBitmap(copy.get(i), null, rects.get(i), paint);
					}
				} catch (Throwable t) {
					error = t;
				}
				final Bitmap bitmap = result;
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (failure != null) {
							listener.onError(failure, orientation);
						} else {
							listener.onResourceReady(bitmap, orientation);
						}
					}
				});
			}
		}).start();
	}
}
