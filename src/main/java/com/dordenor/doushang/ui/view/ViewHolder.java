/*
 * get either inflates a new row view, which the constructor tags with its holder, or returns the
 * holder stored in a recycled convertView's tag, so each row view keeps one holder. getView looks
 * up each child id once and caches it in a SparseArray. The setters use getView and return this,
 * so calls can be chained.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.utils.BitmapUtil;

/**
 * Row holder of MyAbstractAdapter: keeps the row view and its looked-up children.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// With attachToRoot false, the row takes its layout params from the parent, and adding it
		// to the list is left to the caller.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled view without a holder tag gets a fresh inflate instead of being reused.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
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
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// caller assigns the result.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/** Shows a downsampled thumbnail of a local image file; keeps the current image when it can't be read. */
	public ViewHolder setImageByUrl(int viewId, String path) {
		// With 200 x 200 requested, a 1600 x 1200 file decodes at sample 4 as 400 x 300, because
		// sample 8 would bring the height down to 150.
		Bitmap bm = BitmapUtil.decodeThumbnail(path, 200, 200);
		if (bm != null) {
			setImageBitmap(viewId, bm);
		}
		return this;
	}
}
