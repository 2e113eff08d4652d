/*
 * Previews image path strings passed in through the intent, one per page in a ShowPicturePager,
 * with an "n/total" counter. The delete button removes the current image. The confirm button, or
 * emptying the list, returns the remaining paths to the caller with RESULT_OK. count holds the
 * current page index and is set by the page listener and by the delete handler. Every counter
 * refresh goes through message 1 on mHandler.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ShowPicturePager;

import java.util.ArrayList;

public class MultiImagePreviewActivity extends Activity {

	Button btnConfirm;
	Button mDeleteButton;
	
	private ShowPicturePager pager;
	/**
	 * Stays an empty list when the intent has no bundle. The pager adapter is built over this same
	 * list object, so removals here change what it shows.
	 */
	public ArrayList<String> bmpStr = new ArrayList<String>();
	private int count ;
	TextView tvImageNum;
	// 显示所有图片
	private ShowPicturePager.ViewPagerAdapter adapter;
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@SuppressWarnings("unchecked")
	private void finishActivity() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("Left_Select", bmpStr);
		data.putExtra("All", bundle);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For message 1, an empty list closes the screen with the result. Otherwise the
			// counter is 1-based: count 2 with 5 images shows "3/5".
			if(msg.what==1)
			{
				int length = bmpStr.size();
				if(length == 0)
					MultiImagePreviewActivity.this.finishActivity();
				else
				  tvImageNum.setText((count+1)+"/"+length);
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = 
			new ViewPager.OnPageChangeListener() {  
                @Override  
                public void onPageScrollStateChanged(int arg0) {  
                }  
                @Override  
                public void onPageScrolled(int arg0, float arg1, int arg2) {  
                }  
                @Override  
                public void onPageSelected(int arg0) {  
                	// count is updated before the message is sent, so the counter reflects the
                	// newly selected page.
                	count = arg0;  
                	mHandler.sendEmptyMessage(1);                	
                }  
            }; 
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_preview);

		tvImageNum = (TextView) findViewById(R.id.tv_num_of_images);

		btnConfirm = (Button) this.findViewById(R.id.btn_to_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MultiImagePreviewActivity.this.finishActivity();
			}
			
		});

		Intent intent = this.getIntent();

		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("All_Select");
			if (bundle != null) {
				// This replaces the default list and must happen before the adapter is built from
				// bmpStr further down.
				bmpStr = (ArrayList<String>) bundle.getStringArrayList("AllSelected");
			}
		}

		mDeleteButton = (Button)this.findViewById(R.id.photo_bt_del);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (bmpStr.isEmpty()) return;
				bmpStr.remove(count);
				// The index is clamped after removal. Deleting the last of 4 images (count 3)
				// leaves 3 images and count 2. Deleting the only image gives count -1, but the
				// handler then sees length 0 and finishes.
				if (count >= bmpStr.size()) count = bmpStr.size() - 1;
				
				pager.removeAllViews();
				adapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
			}
		});
		pager = (ShowPicturePager)this.findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);
		// ViewPagerAdapter is an inner class of ShowPicturePager, so the pager must be found
		// before it can be constructed.
		adapter = this.pager.new ViewPagerAdapter(this, bmpStr);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		count = 0;
		// Shows "1/n" for the first page right away, since no page-selected event fires for the
		// initial page.
		mHandler.sendEmptyMessage(1);
	}
}
