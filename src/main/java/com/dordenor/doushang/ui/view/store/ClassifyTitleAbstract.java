/*
 * Base for category sections: builds a header with a title TextView and a more Button, then hands
 * itself to the subclass's addSubLayoutView so that content goes beneath the header in the same
 * vertical layout. The title, the more text, the button tag and the listener are read from fields
 * only when the header is built, so setters take effect on the next updateView.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenor.doushang.R;

public abstract class ClassifyTitleAbstract extends LinearLayout
{
	public String titleName = "";

	public String moreInfo = "";
	public Context mContext;
	public View titleLayoutView;
	public TextView titleTextView;

	public Button moreButton;

	public ClassifyTitleAbstract(Context context)
	{
		super(context);
		mContext = context;
		initHeaderView();
	}

	public ClassifyTitleAbstract(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initHeaderView();
	}

	public void setTitleName(String titlename)
	{
		titleName = titlename;
	}

	public void updateView()
	{
		initHeaderView();
	}

	public OnClickListener listener;

	public void setButtonClickListener(OnClickListener listener)
	{

		this.listener = listener;
	}

	public OnClickListener getButtonClickListener()
	{
		return listener;
	}

	public int buttonTag = 0;

	public void setButtonTag(int tag)
	{
		buttonTag = tag;
	}

	public int getButtonTag()
	{
		return buttonTag;
	}

	/**
	 * Stores the strings without building the header; updateView must follow before
	 * titleLayoutView or any subclass content exists.
	 */
	public ClassifyTitleAbstract(Context context, String titleName, String moreInfo)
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

	public String getTitleName()
	{
		return this.titleName;
	}

	public String getMoreInfo()
	{
		return this.moreInfo;
	}

	/**
	 * The subclass hook runs while the constructor is still executing, before the subclass's own
	 * field initializers have run.
	 */
	private void initHeaderView()
	{
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleLayoutView = mInflater.inflate(R.layout.classify_title_layout, null);
		titleTextView = (TextView) titleLayoutView.findViewById(R.id.titlename);
		titleTextView.setText(getTitleName());
		moreButton = (Button) titleLayoutView.findViewById(R.id.more);

		moreButton.setText(getMoreInfo());
		moreButton.setTag(getButtonTag());
		moreButton.setOnClickListener(getButtonClickListener());
		addView(titleLayoutView);
		addSubLayoutView(this);
	}

	/**
	 * Expects a View visibility constant and a header that has already been built.
	 */
	protected void setTitleLayoutView(int visibility)
	{
		titleLayoutView.setVisibility(visibility);
	}

	abstract protected void addSubLayoutView(LinearLayout layoutParamsLayout);
}
