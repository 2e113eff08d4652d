/*
 * Caches a list row's inflated view and the child views found by id. The holder is stored as the
 * row view's tag, so a recycled row finds it again. get either inflates a new row or reuses the
 * tag's holder with its position updated. getView memoizes findViewById, and the set helpers fill
 * a child and return the holder for chaining.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * MyAbstractAdapter 的行：保存行视图和查找过的子视图
 */
public class MyViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private MyViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mPosition = position;
		// The parent only supplies layout params; the view is not attached, so the adapter can
		// return it itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static MyViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A convertView whose tag is not a holder is not reused; a fresh row is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof MyViewHolder)) {
			return new MyViewHolder(context, parent, layoutId, position);
		}
		MyViewHolder holder = (MyViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public MyViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public MyViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	// 本地图片的缩略图（约 200 像素），读不出时保留原图
	public MyViewHolder setImageByUrl(int viewId, String path) {
		// The first pass reads only the dimensions. A missing or non-image file gives a
		// non-positive size, and the view keeps what it showed.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return this;
		}
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 200. For 4000x3000: 2, 4, then
		// 8; 16 would give 250x187, and 187 is below 200, so it decodes at about 500x375.
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Decoding runs synchronously on the calling thread.
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm != null) {
			ImageView view = getView(viewId);
			view.setImageBitmap(bm);
		}
		return this;
	}
}
