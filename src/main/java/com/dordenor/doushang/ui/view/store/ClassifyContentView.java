/*
 * Category section that puts a GridView of GoodsStick items under the header built by
 * ClassifyTitleAbstract. The header build passes this view to addSubLayoutView, which inflates the
 * grid layout and appends it. addListView then sets a StickGridViewContentAdapter and fixes the
 * grid height to fit every row, so an outer scroll container shows the whole grid. The grid exists
 * only after a header build has run: at construction with just a context, or after updateView for
 * the titled constructor.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvolin.goods.GoodsStick;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class ClassifyContentView extends ClassifyTitleAbstract
{
	private ListView listView;
	/**
	 * These fields have no initializers, so the values initView sets while the super constructor
	 * runs are not reset afterwards; giving them an initializer would wipe them.
	 */
	private GridView gridView;

	private int contentTag = -1;
	private View view;
	private LinearLayout linearLayout;
	public ClassifyContentView(Context context)
	{
		super(context);
	}

	public int getContentTag()
	{
		return contentTag;
	}

	/**
	 * Builds no views here, so call updateView before addListView; until then gridView is null.
	 */
	public ClassifyContentView(Context context, String titlename, String moreinfo, int tag)
	{
		super(context, titlename, moreinfo);
		contentTag = tag;

	}

	@Override
	public void addSubLayoutView(LinearLayout lLayout)
	{
		this.linearLayout =lLayout;
		initView();
	}
	public ListView getListView(){
		return listView;
	}
	public GridView getGridView(){
		return gridView;
	}
	/**
	 * Runs on each header rebuild and inflates a fresh grid, so an adapter set on the earlier grid
	 * is not carried over.
	 */
	private void initView()
	{
		
		linearLayout.setBackgroundColor(Color.parseColor("#00000000"));
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		view = layoutInflater.inflate(R.layout.classify_main_listview_content, null);
		gridView = (GridView) view.findViewById(R.id.getInfoGridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	
		android.widget.LinearLayout.LayoutParams mlLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(gridView.getLayoutParams());
		linearLayout.addView(view, mlLayoutParams);

	}

	/**
	 * The height is recalculated only after the adapter is set, because the measuring reads items
	 * from that adapter.
	 */
	public void addListView(ArrayList<GoodsStick> list)
	{
		StickGridViewContentAdapter gridViewContentAdapter  = new StickGridViewContentAdapter(mContext, list);
		gridView.setAdapter(gridViewContentAdapter);
		setGridViewHeightBasedOnChildren(gridView);

	}

	/**
	 * Sums the height of each item measured with an unspecified size and adds one divider between
	 * each pair; 4 items of 50px with a 2px divider give 200 + 2*3 = 206px. Without an adapter the
	 * height is left unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	/**
	 * Assumes 3 columns per row. Example: 7 items, 100px rows, 10px spacing. 7/3 = 2 full rows
	 * give 200, the remainder 1 adds another 100, and spacing adds 10*(3-1) = 20, for 320px.
	 */
	public  void setGridViewHeightBasedOnChildren(GridView gridView) {   
        // 获取GridView对应的Adapter   
        ListAdapter listAdapter = gridView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        }   
        //判断数据总数除以每行列数是否有剩余，从而计算显示行数  
        int itemCount=listAdapter.getCount();  
        // Fewer than three items fit in one row, so the height is item 0's measured height, or 0
        // for an empty adapter, with no spacing.
        if(itemCount<3){
        	 int totalHeight = 0;  
             if (itemCount>0) {   
                 // 获取GridView的第一个item   
                 View listItem = listAdapter.getView(0, null, gridView);   
                 // 测量这个item的高度数值   
                 listItem.measure(0, 0);   
                 totalHeight += listItem.getMeasuredHeight();   
             }
             ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
             params.height = totalHeight;  
             gridView.setLayoutParams(params);   
        }else{
        	int totalHeight = 0;   
            int height=0;  
            // Measures one item per full row, items 0 to count/3 - 1, and keeps the last measured
            // height for use as the partial row's height.
            for (int i = 0; i < listAdapter.getCount()/3; i++) {   
                // 获取GridView的每一个item   
                View listItem = listAdapter.getView(i, null, gridView);   
                // 测量这个item的高度数值   
                listItem.measure(0, 0);   
                // 将所有的item的高度数值相加，得到总高度   
                height = listItem.getMeasuredHeight();  
                totalHeight += height;   
            } 
    		int addColums = itemCount%3;
    		if(addColums!=0){
    			totalHeight+=height + gridView.getVerticalSpacing();
    		}
            ViewGroup.LayoutParams params = gridView.getLayoutParams(); 
            // Adds the spacing between full rows; 6 items of 100px with 10px spacing give 200 +
            // 10*(2-1) = 210px and no partial row.
            params.height = totalHeight+ (gridView.getVerticalSpacing() * (listAdapter.getCount()/3 - 1));  
            gridView.setLayoutParams(params);  
        } 
       }  
	
}
