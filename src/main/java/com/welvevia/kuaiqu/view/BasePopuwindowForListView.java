/*
 * A PopupWindow base whose constructor stores the content view, its context and the data list,
 * then runs four subclass hooks in a fixed order: params, init, initViews, initEvents. These hooks
 * run inside the base constructor, before the subclass's field initializers and constructor body,
 * so they must not rely on subclass fields set there.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 显示列表的弹出窗口：构造时依次调用 beforeInitWeNeedSomeParams、init、initViews、initEvents
 */
public abstract class BasePopuwindowForListView<T> extends PopupWindow {
	protected View mContentView;
	protected Context context;
	protected List<T> mDatas;

	public BasePopuwindowForListView(View contentView, int width, int height, boolean focusable, List<T> datas,
			Object... params) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.context = contentView.getContext();
		this.mDatas = datas;
		// 点击窗口外部时关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		beforeInitWeNeedSomeParams(params);
		init();
		initViews();
		initEvents();
	}

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void init();

	public abstract void initViews();

	public abstract void initEvents();

	/**
	 * Searches only the popup's content view, not any activity layout.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
