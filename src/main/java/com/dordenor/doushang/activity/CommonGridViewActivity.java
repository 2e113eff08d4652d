/*
 * Shows image files in a grid, with CommonAdapter bound to the inherited mGridViewDataList and
 * this activity registered as its item listener. InitData fills that list and mImageFloders from
 * what the shared GetImageFolderSingleInstance already holds, and endFlash appends the results of
 * a later folder scan. The mAdapter is created in initView, so it must exist before endFlash posts
 * its refresh. The item-click, click, camera and beginFlash hooks do nothing beyond logging.
 */
package com.dordenor.doushang.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.orhanobut.dialogplus.DialogPlus;
import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.CommonAdapter;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.data.ImageFloder;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonGridViewActivity extends AbstractGridViewActivity implements CommonAdapter.AdapterItemListener,View.OnClickListener,GetImageFolderSingleInstance.FinishFlashDirInterface {
	protected RelativeLayout myBackgroundLayout;
	/**
	 * Image folders paired with the grid's files; InitData fills it and endFlash adds to it.
	 */
	protected ArrayList<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	DialogPlus dialog = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_main);
		mGridView = (GridView) findViewById(R.id.id_gridView);
		// The adapter is given the same list object, so later additions to mGridViewDataList
		// appear once notifyDataSetChanged is called.
		mAdapter = new CommonAdapter(getApplicationContext(),
				mGridViewDataList, R.layout.grid_item);
		mAdapter.setAdapterItemListener(this);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void beginFlash() {
		L.l("========begin=======");
		
	}

	@Override
	public void endFlash(final List<File> arrayList,
			final ArrayList<ImageFloder> mImageFloders) {
		L.l("========end=======");
		// Runs on the scan thread, so the lists and the grid are updated on the main thread. Both
		// lists are appended to, not replaced, so anything already held stays in front of the
		// refreshed entries.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGridViewDataList.addAll(arrayList);
				// The parameter shadows this field, so the outer instance must be named; without
				// it the parameter list would be added to itself.
				CommonGridViewActivity.this.mImageFloders.addAll(mImageFloders);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void InitData() {
		// Appends without clearing, so entries already in either list stay in front of these.
		mGridViewDataList.addAll(GetImageFolderSingleInstance.Instance(this)
				.getImgListFile());
		mImageFloders.addAll(GetImageFolderSingleInstance.Instance(this)
				.getImageFolderArrayList());

	}

	@Override
	public void onAdapterItemClick(int postion) {
	}


	@Override
	public void onClick(View v) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCameraEnter() {

	}

}
