package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.data.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 图片网格界面基类：initView 设置界面，InitData 取扫描好的图片和文件夹（扫描结束时再取）
 */
public abstract class CommonGridViewActivity extends Activity implements View.OnClickListener {
	protected GridView mGridView;
	protected RelativeLayout myBackgroundLayout;
	protected BaseAdapter mAdapter;
	protected List<File> mGridViewDataList = new ArrayList<File>();
	protected ArrayList<ImageFolder> mImageFolders = new ArrayList<ImageFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		InitData();
	}

	public abstract void initView();

	protected void InitData() {
		final GetImageFolderSingleInstance instance = GetImageFolderSingleInstance.Instance(this);
		mGridViewDataList.clear();
		mImageFolders.clear();
		if (instance.getFinishFlag()) {
			mGridViewDataList.addAll(instance.getImgListFile());
			mImageFolders.addAll(instance.getImageFolderArrayList());
		} else {
			// 扫描还没结束：结束时再取一次，界面随之刷新
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) return;
					if (instance.getFinishFlag()) InitData(); else handler.postDelayed(this, 200);
				}
			}, 200);
		}
	}

	// 按修改时间，新的在前
	protected void collectionsSort(List<File> list) {
		Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
	}

	// 目录下的 jpg、jpeg、png 图片
	protected List<File> getArrayListFromDirPath(String dirPath) {
		File[] files = new File(dirPath).listFiles((dir, name) -> {
			String n = name.toLowerCase();
			return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
		});
		return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
	}
}
