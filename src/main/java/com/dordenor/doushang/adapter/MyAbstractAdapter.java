/*
 * Gives list and grid adapters a shared row flow: getView asks ViewHolder.get for a row, then
 * hands it with the item to the subclass's convert.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordenor.doushang.ui.view.ViewHolder;

import java.util.List;

/**
 * Base adapter: subclasses fill one row in convert; ViewHolder.get reuses or inflates the row view.
 */
public abstract class MyAbstractAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected LayoutInflater mInflater;
	protected final int mItemLayoutId;

	public MyAbstractAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * setData swaps the list without notifying; the caller refreshes the view.
	 */
	public void setData(List<T> oData) {
		this.mDatas = oData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		// Rows may be recycled, so convert must set every field it uses each time.
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int pos);
}
