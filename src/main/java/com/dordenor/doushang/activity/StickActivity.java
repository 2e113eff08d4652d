/*
 * Shows sticker categories as tabs in a ViewPager and returns the path of a chosen sticker to the
 * activity that started it. initData starts a thread that posts LOAD_CLASS_NAME to show the
 * progress bar, then LOAD_CLASS_END once StickManager.Instance returns non-null; the handler then
 * hides the bar and builds one fragment per category. Picking a sticker downloads it through
 * CoverImageManager, saves it and posts FINISH_ACTIVITY, which sets RESULT_OK with the saved file
 * path. The more button opens StickDetailActivity, and a RESULT_OK from it finishes the same way.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.StickManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.syvolin.moutianshuiyinwang.indicator.StickViewPagerAdapter;
import com.syvolin.moutianshuiyinwang.indicator.TabPagerIndicator;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.store.NavigatorFragment;
import com.dordenor.doushang.ui.view.store.OriginalStickFragment;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.util.ArrayList;

public class StickActivity extends com.syvolin.moutianshuiyinwang.indicator.BaseActivity
		implements BaseFragment.GridViewOnItemClickListener,BaseFragment.MoreButtonClickListener{

	private TabPagerIndicator mPagerIndicator;
	private ViewPager mViewPager;
	private StickViewPagerAdapter mPagerAdapter;
	private RelativeLayout mNagRoot;
	/** 用户自定义标题栏的文字 */
	private TextView mTvTitle;
	private ProgressBar loadingStickManager;
	/** 导航条的标题 */
	private ArrayList<GoodsClass> mTitles;
	private ArrayList<Fragment> mFragments=new ArrayList<Fragment>();
	/**
	 * Handler message codes and the request code for StickDetailActivity. COMMON_CLASS_ID is the
	 * category id that gets an OriginalStickFragment instead of a NavigatorFragment.
	 */
	private final int LOAD_CLASS_NAME = 0;
	private final int LOAD_CLASS_END = 1;
	private final int COMMON_CLASS_ID = 15;
	private final int FINISH_ACTIVITY=16;
	private final int FROM_STICK=17;
	private Button mBackStick;
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_pager_indicator;
	}

	@Override
	protected void initView() {
		// 使用自定义标题栏
		mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mNagRoot=(RelativeLayout) findViewById(R.id.nag_root);
		mTvTitle=(TextView)findViewById(R.id.tv_title);
		loadingStickManager=(ProgressBar) findViewById(R.id.loading_all_stick);
		mBackStick=(Button)findViewById(R.id.back_stick);
		mBackStick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StickActivity.this.finish();
				
			}
		});
		// Needs mPagerIndicator and mTvTitle, so it must run after the findViewById calls above.
		initColor();
	}

	@Override
	protected void initData() {		
		startLoadStick();
	}

	@Override
	protected void initListener() {
		
	}

	public void initColor(){
		int color = Color.parseColor("#fe7c09");
		mPagerIndicator.setIndicatorColor(color);
		mPagerIndicator.setTextColor(Color.WHITE);        
		mTvTitle.setTextColor(Color.WHITE);		
	}

	
	private void initPager() {
		// Clearing first keeps a repeated LOAD_CLASS_END from adding a second set of fragments.
		mFragments.clear();
		mTitles = StickManager.Instance(this).getMainStickClassList();
		for (int i=0;i<mTitles.size();i++) {
			// Only the COMMON_CLASS_ID page gets the more-button listener; every page gets the
			// grid click listener.
			if(mTitles.get(i).getId()==COMMON_CLASS_ID){
				OriginalStickFragment tabFragment = OriginalStickFragment.newInstance(this,  i,COMMON_CLASS_ID);
				tabFragment.setGridViewOnItemClickListener(this);
				tabFragment.setMoreButtonClickListener(this);
				mFragments.add(tabFragment);
			}else{
				NavigatorFragment tabFragment =NavigatorFragment.newInstance(this, i,mTitles.get(i).getId());
				tabFragment.setGridViewOnItemClickListener(this);
				mFragments.add(tabFragment);
			}			 
		}
		// Fragments and titles are built with the same index, so pager position p shows
		// mFragments[p] under mTitles[p].
		mPagerAdapter = new StickViewPagerAdapter(getSupportFragmentManager(),mFragments,mTitles);
		mViewPager.setAdapter(mPagerAdapter);
		
		mPagerIndicator.setViewPager(mViewPager);
		// 模式，是否显示底线
		mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WRAP_EXPAND_SAME, true);
		mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Only NavigatorFragment pages are cast, wherever the COMMON_CLASS_ID
            	// category sits in the list.
            	if(mFragments.get(position) instanceof NavigatorFragment){
            		NavigatorFragment fragment=(NavigatorFragment) mFragments.get(position);
            		// The click listener is set at creation and set again when the page is
            		// selected.
            		fragment.setGridViewOnItemClickListener(StickActivity.this);
            		// Refreshes the grid each time its tab becomes selected.
            		fragment.updateGrid();
            	}else{
            		L.l("=======position:"+position);
            	}
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}
	
	
	/**
	 * StickManager.Instance is called on a worker thread. The progress message is always sent
	 * first; the end message follows only when Instance returns non-null, otherwise the bar stays
	 * visible and no tabs are built.
	 */
	private void startLoadStick(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				mHandler.sendEmptyMessage(LOAD_CLASS_NAME);
				if(StickManager.Instance(StickActivity.this)!=null){
					mHandler.sendEmptyMessage(LOAD_CLASS_END);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread, so view changes and finishing run on the UI thread even when
	 * posted from the worker thread or the image callback.
	 */
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==LOAD_CLASS_NAME){
				loadingStickManager.setVisibility(View.VISIBLE);
			}else if(msg.what==LOAD_CLASS_END){
				loadingStickManager.setVisibility(View.GONE);
				initPager();				
			}else if(msg.what==FINISH_ACTIVITY){
				finishActivity();
			}
		}		
	};
	
	@Override
	public void onClickGridView(GoodsStick item) {
		if(item!=null){
			// Stickers whose class id equals 51 load only when adjustUserRules passes; all others
			// load directly into the temp image folder.
			if(item.getClassId()==51){
				if(adjustUserRules()){
					String tempImagePath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName);
					setStickBitmap(tempImagePath,item.getImg_url());
				}else{
					Toast.makeText(StickActivity.this, "您不是VIP，请先升级为VIP", Toast.LENGTH_SHORT).show();
				}
			}else{
				String tempImagePath = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName);
				setStickBitmap(tempImagePath,item.getImg_url());	
			}
		}
	}
	@Override
	public void onClickTemplateGridView(GoodsStaticTemplate item, Bitmap bitmap) {
	}
	@Override
	public void onClickMoreButton(int classId2,String className) {
		Intent intent =new Intent(mContext,StickDetailActivity.class);
		intent.putExtra("CLASS_ID", classId2);
		intent.putExtra("CLASS_NAME", className);
		// FROM_STICK is matched in onActivityResult to pass the detail screen's choice back to the
		// caller.
		startActivityForResult(intent,FROM_STICK);
	}
	
	/**
	 * Checks login before VIP status, shows a toast for the first check that fails, and returns
	 * false.
	 */
	private boolean adjustUserRules(){
		if(!LoginUserManager.isLogin()){
			Toast.makeText(this, R.string.need_to_login,Toast.LENGTH_SHORT).show();
			return false;
		}else if(!LoginUserManager.isVIP()){
			Toast.makeText(this,  R.string.need_to_vip,Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 设置贴纸
	 */
	private void setStickBitmap(final String saveSampleFolder,final String urlPath){
		
		CoverImageManager loader = new CoverImageManager();
		L.l("==========set stick Bitmap===");
		// The callback may report a different source URL. Only a result whose srcUrl matches the
		// requested URL (ignoring case) is saved and ends the activity.
		loader.loadBitmapZone(mContext, saveSampleFolder, urlPath,new CoverImageManager.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap resultBitmap, String path,String srcUrl) {
				L.l("stick--=====:"+urlPath.equalsIgnoreCase(srcUrl));
			    if (urlPath.equalsIgnoreCase(srcUrl)) {	
			    	L.l("stick--111=====:"+urlPath.equalsIgnoreCase(srcUrl));
			    	CoverImageManager.saveStickEncrypt(resultBitmap, path);
			    	// Finishing goes through the Handler so it runs on the main thread, whatever
			    	// thread the callback uses.
			    	mHandler.sendEmptyMessage(FINISH_ACTIVITY);
			    }			   
			}
		},200,200);
	}
	
	/**
	 * Returns RESULT_OK with "bitmapPath" set to the temp image folder joined with
	 * CoverImageManager.saveStickName.
	 */
	private void finishActivity(){
        Intent intent = new Intent();
        intent.putExtra("bitmapPath", 
        		AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)+File.separator+CoverImageManager.saveStickName);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null RESULT_OK reply to FROM_STICK ends this screen; a cancelled detail
		// screen leaves the tabs open.
		if(data!=null){
			if(resultCode == RESULT_OK){
				if(requestCode==FROM_STICK){
					finishActivity();
				} 
			}
		}
	}
	
}
