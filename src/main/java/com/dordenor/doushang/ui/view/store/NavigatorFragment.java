/*
 * Fragment page that shows a grid of GoodsStick items for one category id. newInstance stores the
 * position and category in the arguments, and initView reads them and finds the grid. updateGrid
 * loads the category's sticks on a worker thread and posts the list to a Handler that installs the
 * adapter. Item clicks are forwarded to gridViewOnItemClickListener with the clicked stick.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mingle.widget.LoadingView;
import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.StickManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class NavigatorFragment extends BaseFragment
{
	private static final String ARG_POSITION = "position";
	private static final String ARG_CLASS_ID = "class_id";
	protected int position;
	protected int class_id;
	protected GridView gridView;
	protected Handler mHandler;
	/**
	 * Static, so one application context is shared by every instance; newInstance overwrites it on
	 * each call.
	 */
	protected static Context mContext;
	protected LoadingView loadingMainStickView;
	private final int BEGIN_LOADING = 1;
	private final int END_LOADING = 2;
	public GridView getGridView(){
		return gridView;
	}
	public NavigatorFragment()
	{
		// A Handler created with no looper argument attaches to the looper of the thread that
		// constructs the fragment, so updateGridView runs there and not on the worker thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The result message is END_LOADING. Other messages are ignored.
				if (msg.what == END_LOADING)
				{
					ArrayList<GoodsStick> list = (ArrayList<GoodsStick>) msg.obj;
					updateGridView(list);
				}
			}
		};
	}

	private void updateGridView(ArrayList<GoodsStick> list)
	{
		// A fresh adapter replaces any earlier one each time a load finishes.
		final StickGridViewContentAdapter kindAdapter = new StickGridViewContentAdapter(gridView.getContext(), list);
		gridView.setAdapter(kindAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (gridViewOnItemClickListener != null)
				{
					gridViewOnItemClickListener.onClickGridView((GoodsStick) kindAdapter.getBsList().get(position));
				}
			}
		});
	}

	public static NavigatorFragment newInstance(Context mContext, int position, int classification_id)
	{
		NavigatorFragment f = new NavigatorFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_CLASS_ID, classification_id);
		f.setArguments(b);
		NavigatorFragment.mContext = mContext.getApplicationContext();
		return f;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_navigator;
	}

	@Override
	protected void initView()
	{
		position = getArguments().getInt(ARG_POSITION);
		class_id = getArguments().getInt(ARG_CLASS_ID);

		gridView = (GridView) mView.findViewById(R.id.getStickGridView);
	}

	/**
	 * Relies on initView having run, since the finished load sets an adapter on gridView.
	 */
	public void updateGrid()
	{
		initCommonClassContentView(class_id);
	}


	private void initCommonClassContentView(final int tagClass)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// BEGIN_LOADING is sent before the lookup and the result after it, both on the
				// same handler, so they arrive in that order.
				Message msg = new Message();
				msg.what = BEGIN_LOADING;
				mHandler.sendMessage(msg);
				Message retMessage = new Message();
				retMessage.what = END_LOADING;
				ArrayList<GoodsStick> classTemplateList = StickManager.Instance(mContext).getSticksListFromClassId(tagClass);
				retMessage.obj = classTemplateList;
				mHandler.sendMessage(retMessage);

			}
		}).start();

	}

}
