/*
 * Adds a multi-selection to the list adapter, held as a list of path strings, plus a listener that
 * item views can notify. Subclasses read and change mSelectedImage from their click handlers and
 * check the listener for null before calling it.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 带多选的列表适配器：选中的图片按路径保存在 mSelectedImage 中
 */
public abstract class CommonAdapter<T> extends MyAbstractAdapter<T> {

	public interface AdapterItemListener {
		void onAdapterItemClick(int size);

		void onCameraEnter();
	}

	/**
	 * Starts empty. setSelectArrayList can swap in another list, so subclasses read this field
	 * each time instead of caching it.
	 */
	protected ArrayList<String> mSelectedImage = new ArrayList<String>();
	protected AdapterItemListener adapterItemListener;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public void setAdapterItemListener(AdapterItemListener adapterItemListener) {
		this.adapterItemListener = adapterItemListener;
	}

	public ArrayList<String> getSelectArrayList() {
		return mSelectedImage;
	}

	// 直接使用调用方的列表，双方看到同一份选择
	public void setSelectArrayList(ArrayList<String> arrayList) {
		mSelectedImage = arrayList;
	}
}
