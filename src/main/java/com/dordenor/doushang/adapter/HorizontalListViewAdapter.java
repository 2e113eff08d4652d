/*
 * Backs a strip of thumbnails for the picked image paths, with one extra add cell after the last
 * path; the kind of cell is chosen by position alone.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.BitmapUtil;

import java.util.List;

/**
 * Thumbnails of the picked image paths, followed by one "add" cell at position size().
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private List<String> mImgPaths;

	public HorizontalListViewAdapter(Context context, List<String> imgPaths) {
		mContext = context;
		mImgPaths = imgPaths;
	}

	/**
	 * Only the reference is swapped; the caller must call notifyDataSetChanged for the view to
	 * refresh.
	 */
	public void setImgPath(List<String> imgPaths) {
		mImgPaths = imgPaths;
	}

	@Override
	public int getCount() {
		// The count is one more than the paths, so an empty list still shows the add cell.
		return mImgPaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < mImgPaths.size() ? mImgPaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.img_list_item);
		TextView add = (TextView) view.findViewById(R.id.img_list_add);
		boolean isAdd = position == mImgPaths.size();
		add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		// Each bind decodes a 120x120 thumbnail on the calling thread, and the add cell clears any
		// image left in a recycled view.
		image.setImageBitmap(isAdd ? null : BitmapUtil.decodeThumbnail(mImgPaths.get(position), 120, 120));
		return view;
	}
}
