package com.syvolin.moutianshuiyinwang.indicator;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Subclasses give the layout, then find their views, load their data and set their listeners,
 * in that order, once the layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected Context mContext;

	protected abstract int getContentViewLayoutID();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(getContentViewLayoutID());
		initView();
		initData();
		initListener();
	}
}
