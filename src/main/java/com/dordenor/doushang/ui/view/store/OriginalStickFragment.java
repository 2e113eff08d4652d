/*
 * Shows a sticker store page with a horizontal strip of second-level classes read from
 * StickManager for common_class_id, and below it a scrolling column of class sections. On the
 * first load, and when position 0 of the strip is tapped, it shows one section for each child
 * class of common_child_festival_class_id that has items. Those sections start with blank
 * placeholders and are filled with real sticks when a queued handler message runs. Any other strip
 * position shows a single section whose sticks are read on a worker thread and delivered back
 * through the same handler. Every rebuild empties the layout, refills the column and appends the
 * footer last.
 */
package com.dordenor.doushang.ui.view.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.StickManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.HorizontalOriginalSecondClassAdapter;
import com.dordenor.doushang.ui.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OriginalStickFragment extends BaseFragment {
	private static final String ARG_POSITION = "position";
	private static final String ARG_PARENT_ID = "parent_id";

	/**
	 * Set by newInstance, then overwritten with the host activity in initView; every StickManager
	 * lookup and every view built here uses it.
	 */
	protected Context mContext;
	protected int position, parent_id;
	protected ArrayList<GoodsClass> secondClassList;
	protected ArrayList<GoodsClass> thirdClassList;
	
	/**
	 * Class id whose children fill the horizontal strip; the value is passed straight to
	 * StickManager.
	 */
	protected int common_class_id = 15;
	/**
	 * Class id whose children become the default sections; clearAndAddView builds them only when
	 * handed this exact value.
	 */
	protected int common_child_festival_class_id = 16;
	
	/**
	 * Values put in Message.arg1 so mHandler can tell a queued refresh of the default sections
	 * (COMMON) from a finished background load of one other class (OTHER).
	 */
	protected final int COMMON = 100;
	protected final int OTHER = 101;
	
	/**
	 * Default sections in build order; updateStickView re-adds and refills them from this list, so
	 * it is rebuilt whenever thirdClassList is reloaded.
	 */
	protected ArrayList<ClassifyContentView> classifyContentViewArrayList = new ArrayList<ClassifyContentView>();
	/**
	 * Single-class sections keyed by class id, kept so the handler can find the view that a
	 * background load belongs to.
	 */
	protected HashMap<Integer, ClassifyContentView> otherClassifyContentViewHashMap = new HashMap<Integer, ClassifyContentView>();
	
	private ClassifyFooterView classifyFooterView;
	private ScrollView scrollView;
	
	protected HorizontalListView mHorizontalListView;
	
	private LinearLayout stick_main_layout;
	
	private AllStickClassifyView allStickClassifyView;
	
	/**
	 * Id of the single class section now on screen, or null while the default sections show;
	 * results for any other id are dropped.
	 */
	private Integer shownOtherClassId = null;
	
	
	public OriginalStickFragment(){}
	
	/**
	 * Position and parent_id go into the arguments so they survive recreation. The context is kept
	 * by this instance only, and is replaced by the host activity when the view is built.
	 */
	public static OriginalStickFragment newInstance(Context context, int position, int parent_id) {
		OriginalStickFragment f = new OriginalStickFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_PARENT_ID, parent_id);
		f.setArguments(b);
		f.mContext = context;
		
		return f;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.original_stick_fragment;
	}

	@Override
	protected void initData() {
		// Relies on initView having found the views and replaced mContext; secondClassList must be
		// set before the strip's adapter is made, and the default sections are shown first.
		secondClassList = StickManager.Instance(mContext).getChildStickClassList(common_class_id);
		initHorizontalOrigin(mContext);
		clearAndAddView(common_child_festival_class_id);
		
	}
	
	@Override
	protected void initView() {
		
		position = getArguments().getInt(ARG_POSITION);
		
		mContext = getActivity();
		
		mHorizontalListView = (HorizontalListView) mView.findViewById(R.id.second_class_list_view);
		
		stick_main_layout = (LinearLayout) mView.findViewById(R.id.stick_main_layout);
		
		allStickClassifyView = new AllStickClassifyView(mContext);
		
		// The scroll view, its content column and the footer are created once here and re-parented
		// on each rebuild.
		scrollView = new ScrollView(mContext);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		
		classifyFooterView = new ClassifyFooterView(mContext);
		
	}
	
	
	/**
	 * Does nothing if the class list or the strip view is missing.
	 */
	public void initHorizontalOrigin(Context Context){
		if(secondClassList != null){
			if(mHorizontalListView != null){
				
				HorizontalOriginalSecondClassAdapter secondClassAdapter = new HorizontalOriginalSecondClassAdapter(Context, secondClassList);
				mHorizontalListView.setAdapter(secondClassAdapter);
				
				mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
			           public void onItemClick(AdapterView<?> arg0, View v, int position, long id){
						// Position 0 returns to the default sections; any other position shows
						// only the tapped class, e.g. tapping position 2 shows
						// secondClassList.get(2) by its name and id.
						if(position > 0){
							clearAndAddOtherView(secondClassList.get(position).getName(), secondClassList.get(position).getId());
						}else{
							clearAndAddView(common_child_festival_class_id);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Detaches every level from its parent so the same view objects can be added again; Android
	 * refuses to add a view that still has a parent.
	 */
	private void removeAddAllViewBegin(){
		allStickClassifyView.removeAllViews();
		scrollView.removeAllViews();
		stick_main_layout.removeAllViews();
	}
	
	private void removeAddAllViewEnd(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The footer is added after the sections so it always ends the column.
		allStickClassifyView.addSubLayoutView(classifyFooterView);
		scrollView.addView(allStickClassifyView);
		stick_main_layout.addView(scrollView, lp);
	}
	
	public void clearAndAddView(int common_tag){
		// Clearing the shown id first makes any pending single-class result be ignored.
		shownOtherClassId = null;
		removeAddAllViewBegin();
		if(common_tag == common_child_festival_class_id){
			thirdClassList = StickManager.Instance(mContext).getChildStickClassList(common_child_festival_class_id);
			
			classifyContentViewArrayList.clear();
			for(int i = 0; i < thirdClassList.size(); i ++){
				
				final int class_id = thirdClassList.get(i).getId();
				final String class_name = thirdClassList.get(i).getName();
				
				// Classes with a number of 0 get no section; a class with number 9 gets a section
				// that starts with 6 blank placeholders.
				if(thirdClassList.get(i).getNumber() > 0){
					
					final ClassifyContentView contentView = new ClassifyContentView(mContext, thirdClassList.get(i).getName(), "更多", class_id);
					
					contentView.setButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(moreButtonClickListener!= null)
								moreButtonClickListener.onClickMoreButton(class_id, class_name);
						}
					});
					contentView.updateView();
					contentView.addListView(initTempList(thirdClassList.get(i).getNumber()));
					contentView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {
							// Assumes the section's grid uses a StickGridViewContentAdapter; the
							// tapped item is read from its list at the same position.
							StickGridViewContentAdapter adapter = ((StickGridViewContentAdapter)contentView.getGridView().getAdapter());
							if(null != adapter){
								if(gridViewOnItemClickListener != null)
									gridViewOnItemClickListener.onClickGridView((GoodsStick)adapter.getBsList().get(position));
							}
						}
					});
					classifyContentViewArrayList.add(contentView);
					allStickClassifyView.addSubLayoutView(contentView);
					
				}
				
			}
			// Sent before removeAddAllViewEnd runs, but the handler takes it from the queue only
			// after the current call returns to the looper, so the refill happens on the attached
			// views.
			initCommonBeforeSticks();
			
		}
		removeAddAllViewEnd();
	}
	
	
	//中转
	private void initCommonBeforeSticks(){
		
		Message msg = new Message();
		msg.arg1 = COMMON;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds empty GoodsStick placeholders, at most 6; a number of 0 or less gives an empty list.
	 */
	public ArrayList<GoodsStick> initTempList(int number){
		if(number > 6)
			number = 6;
		ArrayList<GoodsStick> tempList = new ArrayList<GoodsStick>();
		for(int i = 0; i < number; i ++){
			tempList.add(new GoodsStick());
		}
		return tempList;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == COMMON){
				updateStickView();
			}else if(msg.arg1 == OTHER){
				updateAndAddOtherView((ArrayList<GoodsStick>) msg.obj, msg.what);
			}
		}
	};
	
	/**
	 * Re-adds each cached section in order, and when a class with items has the same id as the
	 * section's tag, fills the section with the sticks from getCommonDetailClassStick. Sections
	 * with no such class are still added and keep their previous content.
	 */
	public void updateStickView(){
		removeAddAllViewBegin();
		for(int view_i = 0; view_i < classifyContentViewArrayList.size(); view_i ++){
			boolean bool_view = false;
			for(int thirdClassList_i = 0; thirdClassList_i < thirdClassList.size(); thirdClassList_i ++){
				if(thirdClassList.get(thirdClassList_i).getNumber() > 0 &&
				classifyContentViewArrayList.get(view_i).getContentTag() == thirdClassList.get(thirdClassList_i).getId()){
					ClassifyContentView contentView = (ClassifyContentView) classifyContentViewArrayList.get(view_i);
					allStickClassifyView.addSubLayoutView(contentView);
					contentView.addListView(StickManager.Instance(mContext).getCommonDetailClassStick(thirdClassList.get(thirdClassList_i).getId()));
					bool_view = true;
				}
			}
			if(!bool_view){//没有匹配的分类数据时仍保留该页面
				ClassifyContentView contentView = (ClassifyContentView) classifyContentViewArrayList.get(view_i);
				allStickClassifyView.addSubLayoutView(contentView);
			}
		}
		removeAddAllViewEnd();
	}
	
	/**
	 * Records the class first so the later result can be matched, then shows an empty section for
	 * it while the sticks load.
	 */
	public void clearAndAddOtherView(String contextName, int common_child_class_id){
		shownOtherClassId = common_child_class_id;
		removeAddAllViewBegin();
		
		ClassifyContentView contentView = new ClassifyContentView(mContext, contextName, "", common_child_class_id);
		contentView.updateView();
		allStickClassifyView.addSubLayoutView(contentView);
		otherClassifyContentViewHashMap.put(common_child_class_id, contentView);
		initCommonClassContentView(OTHER, common_child_class_id);
		removeAddAllViewEnd();
	}
	
	//中转
	private void initCommonClassContentView(final int tag, final int tagClass){
		// StickManager is read off the main thread; the list travels in obj and the class id in
		// what, so the handler knows which section it fills.
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = tagClass;
				message.arg1 = tag;
				message.obj = StickManager.Instance(mContext).getSticksListFromClassId(tagClass);
				mHandler.sendMessage(message);
			}
		}).start();
	}
	
	public void updateAndAddOtherView(ArrayList<GoodsStick> bsList, int common_child_class_id){
		// Drops results for a class that is no longer shown: tap id 30, then 31 before 30 loads,
		// and 30's result arrives with shownOtherClassId 31 and is ignored. The Integer is
		// unboxed, so values are compared.
		if(shownOtherClassId == null || shownOtherClassId != common_child_class_id)
			return;
		removeAddAllViewBegin();
		
		final ClassifyContentView contentView = otherClassifyContentViewHashMap.get(common_child_class_id);
		allStickClassifyView.addSubLayoutView(contentView);
		contentView.addListView(bsList);
		contentView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				StickGridViewContentAdapter adapter = ((StickGridViewContentAdapter)contentView.getGridView().getAdapter());
				if(null != adapter){
					if(gridViewOnItemClickListener != null)
						gridViewOnItemClickListener.onClickGridView((GoodsStick)adapter.getBsList().get(position));
				}
			}
		});
		removeAddAllViewEnd();
		
	}
	
	
}
