/*
 * Footer row that inflates the classify_content_footview layout and exposes its beizhu TextView as
 * contentTextView for callers to fill. The title and more-info strings are only stored and
 * returned; the footer build does not read them.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenor.doushang.R;

public class ClassifyFooterView extends LinearLayout
{
	public String titleName = "";

	public String moreInfo = "";
	public Context mContext;

	public TextView contentTextView;

	public ClassifyFooterView(Context context)
	{
		super(context);
		mContext = context;
		initFooterView();
	}

	public ClassifyFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initFooterView();
	}

	public void setTitleName(String titlename)
	{
		titleName = titlename;
	}

	public void updateView()
	{
		initFooterView();
	}

	/**
	 * Builds no views here, so contentTextView stays null until updateView runs.
	 */
	public ClassifyFooterView(Context context, String titleName, String moreInfo)
	{
		super(context);
		mContext = context;
		this.titleName = titleName;
		this.moreInfo = moreInfo;

	}

	public void setMoreInfo(String info)
	{
		moreInfo = info;

	}

	public String getTilteName()
	{
		return titleName;
	}

	public String getMoreInfo()
	{
		return moreInfo;
	}

	/**
	 * Clears any earlier content first, so repeated calls leave only the newest footer, and
	 * contentTextView is replaced each time.
	 */
	private void initFooterView()
	{
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View titleLayoutView = mInflater.inflate(R.layout.classify_content_footview, null);

		android.widget.LinearLayout.LayoutParams mlLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		contentTextView = (TextView) titleLayoutView.findViewById(R.id.beizhu);
		addView(titleLayoutView, mlLayoutParams);
	}

	/**
	 * Rebuilds the footer the same way updateView does.
	 */
	public void setAllButtonListener(OnClickListener listener)
	{

		initFooterView();
	}
}
