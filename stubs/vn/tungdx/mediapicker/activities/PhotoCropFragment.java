// Stands in for vn.tungdx.mediapicker.activities.PhotoCropFragment (the mediapicker library, not
// served): shows the photo with a movable crop frame (square when the aspect ratio is fixed); OK
// saves the cropped part and hands the item, with its cropped Uri, to the host's CropListener.
package vn.tungdx.mediapicker.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class PhotoCropFragment extends Fragment {
	private MediaItem mItem;
	private MediaOptions mOptions;
	private Bitmap mBitmap;
	private final RectF mCrop = new RectF();

	public static PhotoCropFragment newInstance(MediaItem item, MediaOptions options) {
		PhotoCropFragment fragment = new PhotoCropFragment();
		Bundle args = new Bundle();
		args.putParcelable("extra_media_selected", item);
		args.putParcelable("extra_media_options", options);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mItem = getArguments().getParcelable("extra_media_selected");
		mOptions = getArguments().getParcelable("extra_media_options");
		try (InputStream in = requireContext().getContentResolver().openInputStream(mItem.getUriOrigin())) {
			mBitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mBitmap != null) {
			float w = mBitmap.getWidth() * 0.8f, h = mBitmap.getHeight() * 0.8f;
			if (mOptions == null || mOptions.isFixAspectRatio()) {
				w = h = Math.min(w, h);
			}
			mCrop.set((mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2, (mBitmap.getWidth() + w) / 2, (mBitmap.getHeight() + h) / 2);
		}
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(new CropView(getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> saveCrop());
		root.addView(ok);
		return root;
	}

	private void saveCrop() {
		if (mBitmap == null) {
			return;
		}
		Bitmap cropped = Bitmap.createBitmap(mBitmap, (int) mCrop.left, (int) mCrop.top, (int) mCrop.width(), (int) mCrop.height());
		File file = new File(requireContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mItem.setUriCropped(Uri.fromFile(file));
		if (getActivity() instanceof CropListener) {
			((CropListener) getActivity()).onSuccess(mItem);
		}
	}

	private class CropView extends View {
		private final Matrix mMatrix = new Matrix();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float mLastX, mLastY;

		CropView(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(mBitmap, mMatrix, null);
			RectF frame = new RectF();
			mMatrix.mapRect(frame, mCrop);
			canvas.drawRect(frame, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null) {
				return false;
			}
			// Only drags are handled, so the frame keeps the size set in onCreateView and cannot
			// be resized, unlike the library's crop view. Each drag is scaled back to bitmap
			// pixels and clamped to the image: with the bitmap shown at half size, mapRadius gives
			// 0.5, so a 40 px finger move shifts the frame 80 px, stopping at the image edge.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float scale = mMatrix.mapRadius(1f);
				float dx = (event.getX() - mLastX) / scale, dy = (event.getY() - mLastY) / scale;
				dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
				dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
				mCrop.offset(dx, dy);
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		}
	}
}
