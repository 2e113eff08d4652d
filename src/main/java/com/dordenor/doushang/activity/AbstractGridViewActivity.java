package com.dordenor.doushang.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.dordenor.doushang.adapter.CommonAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the image grid screens: onCreate builds the views (initView) and then fills the data
 * (InitData); helpers list a folder's images and sort files newest first.
 */
public abstract class AbstractGridViewActivity extends BaseActivity {
	protected GridView mGridView;
	protected CommonAdapter<File> mAdapter;
	protected List<File> mGridViewDataList = new ArrayList<File>();

	protected abstract void initView();

	protected abstract void InitData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		InitData();
	}

	/** The folder's jpg, jpeg, png and gif files; empty when the folder can't be read. */
	protected List<File> getArrayListFromDirPath(String dirPath) {
		File[] files = new File(dirPath).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String lower = name.toLowerCase();
				return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
						|| lower.endsWith(".gif");
			}
		});
		return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
	}

	/** Sorts newest first by last-modified time. */
	protected void collectionsSort(List<File> list) {
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File file, File newFile) {
				return Long.compare(newFile.lastModified(), file.lastModified());
			}
		});
	}
}
