/*
 * Same footer structure as ClassifyFooterView, but inflated from the
 * classify_template_content_footview layout; contentTextView points at the beizhu TextView inside
 * it. The stored title and more-info strings are returned by the getters and are not shown by this
 * view.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenor.doushang.R;

public class ClassifyTemplateFooterView extends LinearLayout
{
	public String titleName = "";

	public String moreInfo = "";
	public Context mContext;

	public TextView contentTextView;

	public ClassifyTemplateFooterView(Context context)
	{
		super(context);
		mContext = context;
		initFooterView();
	}

	public ClassifyTemplateFooterView(Context context, AttributeSet attrs)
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
	 * Unlike the other two constructors, this one does not inflate the footer, so call updateView
	 * before touching contentTextView.
	 */
	public ClassifyTemplateFooterView(Context context, String titleName, String moreInfo)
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
	 * Removing all children before inflating means each rebuild swaps in a new TextView, so a
	 * reference kept to an earlier contentTextView no longer points at a displayed view.
	 */
	private void initFooterView()
	{
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View titleLayoutView = mInflater.inflate(R.layout.classify_template_content_footview, null);

		android.widget.LinearLayout.LayoutParams mlLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		contentTextView = (TextView) titleLayoutView.findViewById(R.id.beizhu);
		addView(titleLayoutView, mlLayoutParams);
	}

	/**
	 * Triggers the same rebuild as updateView.
	 */
	public void setAllButtonListener(OnClickListener listener)
	{

		initFooterView();
	}
}
