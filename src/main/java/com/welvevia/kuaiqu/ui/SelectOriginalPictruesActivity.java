/*
 * Lets the user pick pictures from a grid of image files, optionally narrowed to one folder
 * through a popup list, and returns the first chosen path to the caller with result code 1.
 * Position 0 of the full list holds a placeholder "capture" entry, and a matching "all pictures"
 * entry is put first in the folder list. Selection changes come back through onAdapterItemClick,
 * which updates the confirm label and the review button. The review button sends the selection to
 * a preview screen. That screen's "Left_Select" reply replaces the selection. onCameraEnter starts
 * the system camera, which writes to a timestamped file in the app's folder.
 */
package com.welvevia.kuaiqu.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenor.doushang.activity.MultiImagePreviewActivity;
import com.welvevia.kuaiqu.R;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.ImageFolder;
import com.welvevia.kuaiqu.ui.adapter.CommonAdapter;
import com.welvevia.kuaiqu.ui.adapter.SelectOriginalPicturesAdapter;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.view.ListImageDirPopupwindow;

import java.io.File;
import java.util.List;

public class SelectOriginalPictruesActivity extends CommonGridViewActivity implements ListImageDirPopupwindow.OnImageDirSelected, CommonAdapter.AdapterItemListener{

	protected Button btnComfirm;
	protected ImageButton mBackButton;
	protected RelativeLayout all_pics_layout;
	protected TextView btnChooseDir;
	protected Button btnReviewImages;
	protected ListImageDirPopupwindow mListImageDirPopupWindow;
	protected RelativeLayout mBottomLy;
	/**
	 * Request codes that onActivityResult uses to tell a camera return from a preview return.
	 */
	protected int RESULT_CAMERA_IMAGE = 101;
	protected int RESULT_PREVIEW = 2;
	protected String m_strCameraImgPathName;

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_original_picture_main);
		btnComfirm = (Button)findViewById(R.id.picture_sure);
		mBackButton = (ImageButton) findViewById(R.id.back_multimg);
		mGridView = (GridView)findViewById(R.id.id_gridView);
		all_pics_layout = (RelativeLayout) findViewById(R.id.all_pics_layout);
		btnChooseDir = (TextView) findViewById(R.id.btn_choose_dir);
		btnReviewImages = (Button)findViewById(R.id.btn_review_images);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		myBackgroundLayout = (RelativeLayout)findViewById(R.id.original_layout);
		mBackButton.setOnClickListener(this);
		btnReviewImages.setOnClickListener(this);
		btnComfirm.setOnClickListener(this);
		all_pics_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_multimg) {
			SelectOriginalPictruesActivity.this.finish();
		} else if(v.getId() == R.id.picture_sure && ((CommonAdapter)mAdapter).getSelectArrayList().isEmpty()){
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
		} else if(v.getId() == R.id.picture_sure){
			Intent intent = new Intent();
			
			// Only the first selected path is returned.
			String path = (String) ((CommonAdapter)mAdapter).getSelectArrayList().get(0);
			intent.putExtra("image_path", path);
			// The result code is 1, not RESULT_OK, and callers must test for that value.
			setResult(1, intent);
			SelectOriginalPictruesActivity.this.finish();
		} else if (v.getId() == R.id.btn_review_images) {
			Intent intent = new Intent(this, MultiImagePreviewActivity.class);
			Bundle bundle = new Bundle();
			// The preview reads this same "All_Select"/"AllSelected" pair, as
			// PicturesPreviewActivity does.
			bundle.putStringArrayList("AllSelected", ((CommonAdapter)mAdapter).getSelectArrayList());
			intent.putExtra("All_Select", bundle);
			SelectOriginalPictruesActivity.this.startActivityForResult(intent, RESULT_PREVIEW);
		} else if (v.getId() == R.id.all_pics_layout){
			if (mListImageDirPopupWindow != null) {
				mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// The window is dimmed to 30% while the folder popup is open. The popup's dismiss
				// listener restores full opacity.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		}
	}

	@Override
	protected void InitData() {
		super.InitData();
		File addFolder = new File("capture");
		// The placeholder is inserted before the adapter is built, so every real image is shifted
		// up one index.
		mGridViewDataList.add(0, addFolder);
		mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.common_grid_view);
		((CommonAdapter)mAdapter).setAdapterItemListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getBundleExtra("IMG");
			if(b != null){
				((CommonAdapter)mAdapter).setSelectArrayList(b.getStringArrayList("IMGLIST"));
			}
		}
		
		ImageFolder item = new ImageFolder();
		item.setName(getResources().getString(R.string.all_pictures));
		// The placeholder is not counted: 11 entries after the insert give a count of 10, and the
		// cover image is taken from index 1.
		item.setCount(mGridViewDataList.size() - 1);
		if (mGridViewDataList.size()>1) {
			 item.setFirstImagePath(((File) mGridViewDataList.get(1)).getAbsolutePath());
		}
		mImageFolders.add(0, item);
		mGridView.setAdapter(mAdapter);
		// The popup height is 70% of the screen height, for example 1344 pixels on a 1920-pixel
		// screen.
		mListImageDirPopupWindow = new ListImageDirPopupwindow(WindowManager.LayoutParams.MATCH_PARENT,
				(int) (KuaiquConfig.getScreenHeight(this) * 0.7), mImageFolders,
				LayoutInflater.from(this).inflate(R.layout.list_dir, null));
		
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		
		
		mListImageDirPopupWindow.setOnImageDirSelected(this);
		// Makes the button label match a selection restored from the intent, since no item click
		// has happened yet.
		if (((CommonAdapter)mAdapter).getSelectArrayList().size()>0) {
			btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + ((CommonAdapter) mAdapter).getSelectArrayList().size() + ")");
			btnReviewImages.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAdapterItemClick(int num) {
		// num is the current selection size: zero resets the label and disables review, and for
		// example 3 shows the done label with "(3)".
		if (num > 0) {
			btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + num  + ")");
			btnReviewImages.setEnabled(true);
		} else {
			btnComfirm.setText(getResources().getString(R.string.done_name));
			btnReviewImages.setEnabled(false);
		}
	}

	@Override
	public void selected(ImageFolder floder) {
		// The all-pictures folder is recognised only by its display name, so a real folder with
		// the same name would also show the full list.
		if (floder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
			collectionsSort(mGridViewDataList);
			// A new adapter is built for each folder choice, so the item listener has to be
			// attached again below.
			mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.common_grid_view);
		} else {
			List<File> dirFileList = getArrayListFromDirPath(floder.getDir());
			collectionsSort(dirFileList);
			mAdapter = new SelectOriginalPicturesAdapter(this, dirFileList, R.layout.common_grid_view);
		}
		mGridView.setAdapter(mAdapter);
		btnChooseDir.setText(floder.getName());
		((CommonAdapter)mAdapter).setAdapterItemListener(this);
		mListImageDirPopupWindow.dismiss();
	}

	@Override
	public void updateDir() {
		L.l("==========click====update");
	}

	@Override
	public void onCameraEnter() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Files are named by the current time in milliseconds plus "_img.jpg", inside the same
		// folder used for downloads.
		m_strCameraImgPathName = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + System.currentTimeMillis() + "_img.jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri(m_strCameraImgPathName));
		startActivityForResult(intent, RESULT_CAMERA_IMAGE);
	}

	public Uri getImageUri(String path){
		File file = new File(path);
		if(!file.exists()){
			try {
				// The empty file is created first so getImageContentUri finds it existing and can
				// insert a media row for it.
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getImageContentUri(this,new File(path));
		} else {
			return Uri.fromFile(new File(path));
		}
	}
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		// Looks up an existing image row whose DATA column equals the absolute path.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				// With no row yet, a new one is inserted for the path and its URI returned. If the
				// file does not exist either, the method returns null.
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera return takes no action here.
		if(requestCode == RESULT_CAMERA_IMAGE){
			
		} else if(requestCode == RESULT_PREVIEW) {
			if (resultCode == android.app.Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getBundleExtra("All");
				if (bundle != null) {
					((CommonAdapter)mAdapter).setSelectArrayList(bundle.getStringArrayList("Left_Select"));
					mAdapter.notifyDataSetChanged();
					onAdapterItemClick(((CommonAdapter) mAdapter).getSelectArrayList().size());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
