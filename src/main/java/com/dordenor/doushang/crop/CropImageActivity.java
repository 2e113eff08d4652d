/*
 * Decodes the image at the Intent's data Uri, shows it in a CropImageView with a box the user can
 * move or resize, and on "完成" writes the boxed region to the EXTRA_OUTPUT Uri. The inner view owns
 * the HighlightView and feeds it touch deltas; saveCrop later reads the box back in bitmap pixels
 * through getCropRect. The cancel button, the save and each failure end the activity with
 * RESULT_CANCELED, RESULT_OK plus the output Uri, or Crop.RESULT_ERROR plus the Throwable.
 */
package com.dordenor.doushang.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：拖动或拉伸裁剪框（矩形或圆形），完成后写入 EXTRA_OUTPUT 指定的 Uri。
 */
public class CropImageActivity extends Activity {

	private CropImageView mImageView;
	private Bitmap mBitmap;
	private Uri mOutputUri;
	private boolean mCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mOutputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		mCircle = intent.getBooleanExtra(Crop.EXTRA_CIRCLE, false);
		// Any exception while opening or decoding leaves mBitmap null, so the check below reports
		// an unreadable image and a missing output Uri as the same error.
		try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
			mBitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			mBitmap = null;
		}
		if (mBitmap == null || mOutputUri == null) {
			finishWithError(new IllegalArgumentException("无法读取图片"));
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		mImageView = new CropImageView(this);
		root.addView(mImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		Button done = new Button(this);
		done.setText("完成");
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		setContentView(root);
		mImageView.setImageBitmap(mBitmap);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	private void saveCrop() {
		// Before the first layout there is no highlight, and the whole bitmap is used.
		Rect r = mImageView.highlight == null ? new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())
				: mImageView.highlight.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// For a circle, an opaque disc is drawn first; SRC_IN then keeps bitmap pixels only where
		// the disc is and leaves the rest transparent.
		if (mCircle) {
			canvas.drawCircle(r.width() / 2F, r.width() / 2F, r.width() / 2F, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		// The destination rectangle has the crop's own size, so the region is copied at 1:1.
		canvas.drawBitmap(mBitmap, r, new Rect(0, 0, r.width(), r.height()), paint);
		try (OutputStream out = getContentResolver().openOutputStream(mOutputUri)) {
			// PNG keeps the transparent corners of a circular crop, which JPEG cannot hold; the
			// quality of 95 only matters for JPEG.
			cropped.compress(mCircle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		} catch (Exception e) {
			finishWithError(e);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri));
		finish();
	}

	private void finishWithError(Throwable error) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
		finish();
	}

	/**
	 * 按比例居中显示图片，并画出裁剪框
	 */
	class CropImageView extends ImageView {
		/**
		 * Created on the first layout and null before it; drawing and touch handling skip it while
		 * it is null.
		 */
		HighlightView highlight;
		/**
		 * Bit mask from getHit for the current gesture; GROW_NONE means this gesture does not
		 * change the box.
		 */
		private int motionEdge = HighlightView.GROW_NONE;
		/**
		 * Previous event position, so each ACTION_MOVE passes only the distance since the last
		 * event.
		 */
		private float lastX, lastY;

		CropImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			int w = right - left;
			int h = bottom - top;
			if (w == 0 || h == 0 || mBitmap == null) {
				return;
			}
			// Fit-center scaling: a 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1.0) =
			// 0.5, a 1000x500 image with 250 px margins above and below.
			float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			m.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
			setImageMatrix(m);
			// The first layout makes a centered box 80% of each side in bitmap coordinates;
			// 1000x600 gives 800x480 at (100,60), or 480x480 at (260,60) for a circle.
			if (highlight == null) {
				int bw = mBitmap.getWidth();
				int bh = mBitmap.getHeight();
				float cw = bw * 0.8F;
				float ch = bh * 0.8F;
				if (mCircle) {
					cw = ch = Math.min(cw, ch);
				}
				RectF crop = new RectF((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
				highlight = mCircle ? new CircleHighlightView(this) : new HighlightView(this);
				highlight.setFocus(true);
				highlight.setup(m, new Rect(0, 0, bw, bh), crop, mCircle);
			} else {
				// Later layouts keep the existing box in bitmap coordinates and only refresh the
				// matrix, so resizing the view does not reset the crop.
				highlight.setup(m, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), highlight.cropRect, mCircle);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (highlight != null) {
				highlight.draw(canvas);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (highlight == null) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The hit at press decides the whole gesture: MOVE drags, edge bits resize, and a
				// press outside does nothing until release.
				motionEdge = highlight.getHit(event.getX(), event.getY());
				highlight.setMode(motionEdge == HighlightView.MOVE ? HighlightView.ModifyMode.Move
						: motionEdge == HighlightView.GROW_NONE ? HighlightView.ModifyMode.None
								: HighlightView.ModifyMode.Grow);
				break;
			case MotionEvent.ACTION_MOVE:
				if (motionEdge != HighlightView.GROW_NONE) {
					highlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				motionEdge = HighlightView.GROW_NONE;
				highlight.setMode(HighlightView.ModifyMode.None);
				break;
			}
			// Stored after every action, ACTION_DOWN included, so the first move's delta starts at
			// the press point.
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		}
	}
}
