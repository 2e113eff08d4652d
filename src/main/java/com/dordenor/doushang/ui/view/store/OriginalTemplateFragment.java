/*
 * Shows the static template store page with one section for each child template class of
 * common_child_festival_class_id. The sections are built empty, then filled with templates from
 * TemplateManager when a queued handler message runs updateStaticView. Tapping a grid item saves
 * that template's path through MyConfig and hands the template and its cover bitmap to
 * gridViewOnItemClickListener. Tapping an item's edit button opens CustomizeMainActivity, and when
 * that returns a bitmap path, onActivityResult passes the path on to activityResultInterface. Each
 * rebuild empties the layout, refills the column and adds the footer last.
 */
package com.dordenor.doushang.ui.view.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.manager.TemplateManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.dordenor.doushang.R;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.utils.MyConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class OriginalTemplateFragment extends BaseFragment implements TemplateGridViewContentAdapter.MyItemEditButtonClickListener{

	private static final String ARG_POSITION = "position";
	private static final String ARG_PARENT_ID = "parent_id";
	public static final int BACK_FROM_CUSTOMIZE = 0x1;

	/**
	 * Set by newInstance, then replaced by the host activity in initView.
	 */
	protected Context mContext;
	protected int position, parent_id;
	protected ArrayList<GoodsClass> secondClassList;
		
	/**
	 * Template class id whose children become the sections; clearAndAddView builds them only for
	 * this value.
	 */
	protected int common_child_festival_class_id = 52;
	
	/**
	 * Message.arg1 value telling mHandler to fill the sections.
	 */
	protected final int FERSTEVIAL = 100;
	
	/**
	 * Sections in build order; updateStaticView re-adds them from here and matches each to
	 * secondClassList by its content tag.
	 */
	protected ArrayList<TemplateContentView> classifyContentViewArrayList = new ArrayList<TemplateContentView>();
	protected HashMap<Integer, ClassifyContentView> otherClassifyContentViewHashMap = new HashMap<Integer, ClassifyContentView>();
	
	private ClassifyTemplateFooterView classifyFooterView;
	private ScrollView scrollView;
	
	private LinearLayout static_template_layout;
	
	private AllStickClassifyView allStickClassifyView;
	
	
	public OriginalTemplateFragment(){}
	
	/**
	 * The context is kept by this instance only, and is replaced by the host activity when the
	 * view is built.
	 */
	public static OriginalTemplateFragment newInstance(Context context, int position, int parent_id) {
		OriginalTemplateFragment f = new OriginalTemplateFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_PARENT_ID, parent_id);
		f.setArguments(b);
		f.mContext = context;
		
		return f;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.original_static_template_fragment;
	}

	@Override
	protected void initData() {
		
		// Needs initView to have run first, since it uses the layout and container views created
		// there.
		clearAndAddView(common_child_festival_class_id);
		
	}
	
	@Override
	protected void initView() {
		
		position = getArguments().getInt(ARG_POSITION);
		
		mContext = getActivity();
		
		static_template_layout = (LinearLayout) mView.findViewById(R.id.static_template_main_layout);
		
		// Created once and re-parented on each rebuild.
		allStickClassifyView = new AllStickClassifyView(mContext);
		
		scrollView = new ScrollView(mContext);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		
		classifyFooterView = new ClassifyTemplateFooterView(mContext);
		
	}
	
	/**
	 * Detaches every level so the same views can be added again; Android refuses to add a view
	 * that still has a parent.
	 */
	private void removeAddAllViewBegin(){
		allStickClassifyView.removeAllViews();
		scrollView.removeAllViews();
		static_template_layout.removeAllViews();
	}
	
	private void removeAddAllViewEnd(){
		// The scroll view fills both the width and the height of the layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		allStickClassifyView.addSubLayoutView(classifyFooterView);
		scrollView.addView(allStickClassifyView);
		static_template_layout.addView(scrollView, lp);
	}
	
	public void clearAndAddView(int common_tag){
		removeAddAllViewBegin();
		if(common_tag == common_child_festival_class_id){
			secondClassList = TemplateManager.Instance(mContext).getChildTemplateClassList(common_tag);
			
			classifyContentViewArrayList.clear();
			// Every child class gets a section here, including classes with a number of 0; those
			// sections find no match in updateStaticView and stay without content.
			for(int i = 0; i < secondClassList.size(); i ++){
					
					final int class_id = secondClassList.get(i).getId();
					final String class_name = secondClassList.get(i).getName();
					
					final TemplateContentView contentView = new TemplateContentView(mContext, secondClassList.get(i).getName(), "更多", class_id);
					contentView.setButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(moreButtonClickListener!= null)
								moreButtonClickListener.onClickMoreButton(class_id, class_name);
						}
					});
					contentView.updateView();
					contentView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long arg3) {
							TemplateGridViewContentAdapter adapter = ((TemplateGridViewContentAdapter)contentView.getGridView().getAdapter());
							if(null != adapter){
								if(gridViewOnItemClickListener != null){
									
									// The cover is read from the clicked row's view holder, so the
									// bitmap passed on is whatever that row shows; the drawable is
									// taken to be a BitmapDrawable.
									ImageView imageView = ((TemplateGridViewContentAdapter.KindViewHolder) v.getTag()).coverImageView;
									
									GoodsStaticTemplate goodsStaticTemplate = (GoodsStaticTemplate)adapter.getBsList().get(position);
									
									// The path is saved before the listener is called, so it is
									// already set when the listener runs.
									MyConfig.setDefaultCurrentModel(mContext, goodsStaticTemplate.getStaticTemplateAbsolutePath());
									
									Drawable drawable = imageView.getDrawable();
									
									gridViewOnItemClickListener.onClickTemplateGridView(goodsStaticTemplate, ((BitmapDrawable)drawable).getBitmap());
									
								}
							}
						}
					});
					classifyContentViewArrayList.add(contentView);
					allStickClassifyView.addSubLayoutView(contentView);
				
			}
		}
		removeAddAllViewEnd();
		
		// Sent after the sections are attached; the handler takes it from the queue later and
		// fills them.
		initCommonBeforeTemplate();
	}
	
	
	//中转
	private void initCommonBeforeTemplate(){
		
		Message msg = new Message();
		msg.arg1 = FERSTEVIAL;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds empty GoodsStaticTemplate placeholders, at most 4; a number of 0 or less gives an
	 * empty list.
	 */
	public ArrayList<GoodsStaticTemplate> initTempList(int number){
		if(number > 4)
			number = 4;
		ArrayList<GoodsStaticTemplate> tempList = new ArrayList<GoodsStaticTemplate>();
		for(int i = 0; i < number; i ++){
			tempList.add(new GoodsStaticTemplate());
		}
		return tempList;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == FERSTEVIAL){
				updateStaticView();
			}
		}
	};
	
	/**
	 * Re-adds each section, and when a class with a positive number has the section's id, fills it
	 * with getCommonDetailClassStaticTemplate. Sections without a match are shown without new
	 * content.
	 */
	public void updateStaticView(){
		removeAddAllViewBegin();
		for(int view_i = 0; view_i < classifyContentViewArrayList.size(); view_i ++){
			boolean bool_view = false;
			for(int secondClassList_i = 0; secondClassList_i < secondClassList.size(); secondClassList_i ++){
				if(secondClassList.get(secondClassList_i).getNumber() > 0 &&
				classifyContentViewArrayList.get(view_i).getContentTag() == secondClassList.get(secondClassList_i).getId()){
					TemplateContentView contentView = (TemplateContentView) classifyContentViewArrayList.get(view_i);
					allStickClassifyView.addSubLayoutView(contentView);
					contentView.addListView(TemplateManager.Instance(mContext).getCommonDetailClassStaticTemplate(secondClassList.get(secondClassList_i).getId()));
					// The adapter is read after addListView has filled the grid, and this fragment
					// is set as its edit-button listener so that edit taps reach clickEditButton.
					TemplateGridViewContentAdapter adapter = (TemplateGridViewContentAdapter)contentView.getGridView().getAdapter();
					adapter.setMyItemEditButtonClickListener(this);
					bool_view = true;
				}
			}
			if(!bool_view){//没有匹配的分类数据时仍保留该页面
				TemplateContentView contentView = (TemplateContentView) classifyContentViewArrayList.get(view_i);
				allStickClassifyView.addSubLayoutView(contentView);
			}
		}
		removeAddAllViewEnd();
	}

	@Override
	public void clickEditButton(String absolutePath) {
		Intent intent = new Intent(mContext, CustomizeMainActivity.class);
		intent.putExtra("ACTIVITY_TAG", "TEMPLATE");
		intent.putExtra("TEMPLATE_PATH", absolutePath);
		startActivityForResult(intent, BACK_FROM_CUSTOMIZE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only when data is present, the result is RESULT_OK, the request code is
		// BACK_FROM_CUSTOMIZE and bitmapPath is set; anything else is dropped.
		if(data != null){
			if(resultCode == android.app.Activity.RESULT_OK){
				
				switch (requestCode) {
				case BACK_FROM_CUSTOMIZE:
					String bitmapPath = data.getStringExtra("bitmapPath");
					if(bitmapPath != null){
						
						if(activityResultInterface != null){
							activityResultInterface.onActivityBack(bitmapPath);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Receiver of the edited bitmap path; while it is null, results are dropped.
	 */
	ActivityResultInterface activityResultInterface = null;
	
	public void setActivityResultInterface(
			ActivityResultInterface aActivityResultInterface) {
		activityResultInterface = aActivityResultInterface;
	}
	
	
}
