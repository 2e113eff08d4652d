/*
 * Vertical, transparent LinearLayout that holds views added through addSubLayoutView; each
 * constructor only records the context.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AllStickClassifyView extends LinearLayout
{
	private LinearLayout contentLayout;

	private Context mContext;

	public AllStickClassifyView(Context context)
	{
		super(context);
		mContext = context;
	}

	public AllStickClassifyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public AllStickClassifyView(Context context, String titleName)
	{
		super(context);
		mContext = context;
	}

	/**
	 * Sets vertical orientation and a transparent background on every call, then appends the view
	 * filling both the width and the height of this layout.
	 */
	public void addSubLayoutView(View titleLayoutView)
	{
		android.widget.LinearLayout.LayoutParams mlLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		addView(titleLayoutView, mlLayoutParams);
	}
}
