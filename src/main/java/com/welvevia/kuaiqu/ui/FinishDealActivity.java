package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dordenor.doushang.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.adapter.FinishDealAdapter;
import com.welvevia.kuaiqu.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 处理完成的作品：保存目录里的图片、视频和音频。点选后可分享或删除，长按打开。
 */
public class FinishDealActivity extends Activity implements View.OnClickListener,
		FinishDealAdapter.SelectInterface {
	private TextView mTitleTextView;
	private GridView mGridView;
	private FinishDealAdapter mAdapter;
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_watermark);
		L.title_black(this);
		mTitleTextView = (TextView) findViewById(R.id.finished_title);
		mGridView = (GridView) findViewById(R.id.finished_grid);
		findViewById(R.id.finished_back).setOnClickListener(this);
		findViewById(R.id.finished_share).setOnClickListener(this);
		findViewById(R.id.finished_delete).setOnClickListener(this);
		loadFiles();
	}

	private void loadFiles() {
		mFiles.clear();
		File[] files = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName)).listFiles();
		if (files != null) {
			Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File file : files) {
				if (file.isFile() && typeOf(file) != null) {
					mFiles.add(file);
				}
			}
		}
		mAdapter = new FinishDealAdapter(this, mFiles, R.layout.grid_item_finished);
		mAdapter.setSelectInterface(this);
		mGridView.setAdapter(mAdapter);
		mTitleTextView.setText(getString(R.string.works_name) + "(" + mFiles.size() + ")");
	}

	private Uri uriOf(File file) {
		return FileProvider.getUriForFile(this, "com.dordenor.doushang.fileprovider", file);
	}

	// 图片、视频、音频以外的文件（如视频缩略图）返回 null
	private static String typeOf(File file) {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
			return "image/*";
		} else if (name.endsWith(".mp4")) {
			return "video/*";
		} else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac") || name.endsWith(".wav")
				|| name.endsWith(".ogg") || name.endsWith(".flac") || name.endsWith(".amr")) {
			return "audio/*";
		}
		return null;
	}

	@Override
	public void selectItem(List<File> selectedFiles) {
		mTitleTextView.setText(getString(R.string.works_name) + "(" + selectedFiles.size() + "/" + mFiles.size() + ")");
	}

	@Override
	public void onLongClickItem(File fileItem) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriOf(fileItem), typeOf(fileItem));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.works_name)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.finished_back) {
			finish();
			return;
		}
		List<File> selected = mAdapter.getSelectImgsList();
		if (selected.isEmpty()) {
			Toast.makeText(this, "请先点选作品", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.finished_share) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			String type = typeOf(selected.get(0));
			for (File file : selected) {
				uris.add(uriOf(file));
				if (!type.equals(typeOf(file))) {
					type = "*/*";
				}
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType(type);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getString(R.string.share_name)));
		} else if (id == R.id.finished_delete) {
			for (File file : selected) {
				file.delete();
				// 视频的缩略图与视频同名、无扩展名
				new File(file.getParent(), file.getName().replaceFirst("\\.mp4$", "")).delete();
			}
			Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
			loadFiles();
		}
	}
}
