/*
 * Runs a screen where the user picks a gallery image or takes a camera photo, passes it through
 * the Crop library, shows the result and can save a copy into the app's video folder. onCreate
 * prepares and empties a temp directory, then a delayed handler message opens the source menu.
 * mCurrentPhotoPath, mOldPhotoPathString and selectPictureUri are shared by every flow.
 * getImageFromCamera and beginCrop move the current path into the old one before launching another
 * activity, so onActivityResult and handleCrop can put it back on cancel or crop error. A
 * successful crop clears the old path.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.R;
import com.dordenor.doushang.crop.Crop;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.data.GetImageFolderSingleInstance;
import com.welvevia.kuaiqu.utils.FileOperateUtil;
import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.utils.L;
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.utils.UriUtil;
import com.welvevia.kuaiqu.view.AppQuitDialog;

import java.io.File;
import java.io.IOException;

public class CropMainActivity extends Activity {

	private Button mSelectPictureButton;
	private Button mSaveButton;
	private Button mContinueButton;
	private Button mCancelButton;

	private ImageView showImageView;

	/**
	 * Holds the camera output files and the crop output files; every file in it is deleted on each
	 * onCreate.
	 */
	private File mTempDir;
	private Uri selectPictureUri;
	/**
	 * The file that Continue re-crops and Save copies; null means nothing is selected.
	 */
	private String mCurrentPhotoPath;
	/**
	 * One-level backup of mCurrentPhotoPath, taken just before the camera or a crop is launched
	 * and put back when that request is cancelled or the crop fails.
	 */
	private String mOldPhotoPathString;
	private PopupWindow popupWindow;

	/**
	 * Compared against requestCode in onActivityResult, next to Crop.REQUEST_PICK and
	 * Crop.REQUEST_CROP, to route the camera result.
	 */
	private final static int REQUEST_CODE_CAPTURE_CAMEIA = 1458;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover_crop_main_activity_add);

		mSelectPictureButton = (Button) findViewById(R.id.select_picture);
		showImageView = (ImageView) findViewById(R.id.imageview);
		mSaveButton = (Button) findViewById(R.id.save_pictrue);
		mContinueButton = (Button) findViewById(R.id.continue_picture);
		mCancelButton = (Button) findViewById(R.id.back_covercrop);

		mSelectPictureButton.setOnClickListener(mListener);
		mSaveButton.setOnClickListener(mListener);
		mCancelButton.setOnClickListener(mListener);
		mContinueButton.setOnClickListener(mListener);

		mTempDir = new File(
				AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
		mTempDir.mkdirs(); // the crop's output file is created in it
		mTempDir.mkdirs(); // the camera and crop files are written into it

		// Runs after mkdirs, so the directory exists and files left by an earlier visit are
		// removed before new ones are written.
		clearTempDir();

		// Showing the menu directly from onCreate would run before the anchor button is attached
		// to a window; posting it 100 ms later lets showAtLocation find the window.
		mHander.sendEmptyMessageDelayed(0, 100);

	}

	/**
	 * Any message, whatever its what value, opens the menu anchored on the select button.
	 */
	private Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showMenuPopupWindow(CropMainActivity.this, mSelectPictureButton);
		}
	};


	/**
	 * Each call builds a new PopupWindow and overwrites the field, hides the menu_entries view and
	 * wires the two buttons to dismiss the popup and start the gallery or camera flow.
	 */
	public void showMenuPopupWindow(Context context, View view){
		LayoutInflater layoutInflater=LayoutInflater.from(context);
		View popupWindowView=layoutInflater.inflate(R.layout.popup_window_menu, null);
		Button pictureButton = (Button) popupWindowView.findViewById(R.id.pictrue);
		Button cameraButton = (Button) popupWindowView.findViewById(R.id.camera);
		popupWindowView.findViewById(R.id.menu_entries).setVisibility(View.GONE);

		// The listeners read popupWindow only when clicked, so they see the instance assigned
		// further down.
		pictureButton.setOnClickListener(new View.OnClickListener() {
			//跳出图片列表，选择图片
			@Override
			public void onClick(View view) {
				if(popupWindow.isShowing() && popupWindow!=null){
					popupWindow.dismiss();
				}
				pickImage();
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popupWindow.isShowing() && popupWindow!=null){
					popupWindow.dismiss();
				}
				takePhoto();
			}
		});
		// The fourth argument makes the popup focusable, so it takes key events such as Back while
		// shown.
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		// Returning false leaves every touch to the popup's own handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * One listener serves the four buttons and branches on the clicked view's id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.select_picture){
				showMenuPopupWindow(CropMainActivity.this, mSelectPictureButton);
			}else if(v.getId() == R.id.continue_picture){
				// Re-crops the file already shown; beginCrop keeps the current path as the old
				// one, so cancelling this crop brings it back.
				if(mCurrentPhotoPath != null){
					beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
				}else {
					Toast.makeText(CropMainActivity.this, "请先选择照片！", Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId() == R.id.save_pictrue){
				if(mCurrentPhotoPath != null){
					boolean is_success = false;

					// Saves are counted through KuaiquConfig. For example, if the count is
					// MAX_SAVE_VIDEO_COUNT minus one, this branch copies, the count reaches the
					// maximum, and every later save goes to the else branch.
					if (KuaiquConfig.getInpaintSaveCount(CropMainActivity.this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {

						is_success = FileOperateUtil.copyFile(mCurrentPhotoPath,AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
								+ File.separator + getSaveFileName(mCurrentPhotoPath));
						KuaiquConfig.setInpaintSaveCount(CropMainActivity.this, KuaiquConfig.getInpaintSaveCount(CropMainActivity.this) + 1);
					} else {

						// Past the limit, a copy is made only when the stored comment flag is set;
						// otherwise the comment dialog is shown and no copy is made.
						if (KuaiquConfig.getInpaintComment(CropMainActivity.this)) {

							is_success = FileOperateUtil.copyFile(mCurrentPhotoPath,
									AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
									+ File.separator + getSaveFileName(mCurrentPhotoPath));
						}else {
							showCommentDialog();
						}
					}

					if(is_success){
						Toast.makeText(CropMainActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
						// The target folder is scanned and the shared image-folder instance is
						// re-initialised, so the new file is found outside this screen.
						ImageUtils.scanImageDir(CropMainActivity.this, AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
						GetImageFolderSingleInstance.Instance(CropMainActivity.this).flashInit();
					}else {
						Toast.makeText(CropMainActivity.this, "保存照片不成功！原因可能是无法读取数据。", Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(CropMainActivity.this, "没有要保存的照片", Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId() == R.id.back_covercrop){
				finish();
			}
		}
	};

	//评论弹出框
	private Dialog dialog = null;
	//评论弹出框
	protected void showCommentDialog() {

		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(CropMainActivity.this);

		builder.setTitle(CropMainActivity.this.getResources().getString(R.string.comment_title));
		builder.setMessage(CropMainActivity.this.getResources().getString(R.string.comment_message));
		builder.setBackButton(CropMainActivity.this.getResources().getString(R.string.comment_sure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// The choice is stored before the market listing is opened, so it is kept
						// even if no app can open the link.
						KuaiquConfig.setInpaintComment(CropMainActivity.this, 1);
						dialog.dismiss();
						dialog = null;
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.example.photoeditor"));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_market_installed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.setConfirmButton(CropMainActivity.this.getResources().getString(R.string.comment_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
						dialog = null;
					}
				});

		dialog = builder.createQuitDialog();
		dialog.show();
	}


	/**
	 * Keeps the text from the last "." on, with the dot. For "/x/pic.jpg" this gives APP_TAG + the
	 * current date string + ".jpg". A name with no "." gets no extension.
	 */
	public String getSaveFileName(String filename) {
		int type_position = filename.lastIndexOf(".");
		String type = type_position >= 0 ? filename.substring(type_position) : "";
		String result = "";
		result = result + AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString() + type;
		return result;
	}
	/**
	* takePhoto
	*/
	private void takePhoto(){
		getImageFromCamera();
	}
	
	/**
	 * pickImage
	 */
	private void pickImage(){
		// The chosen image comes back to onActivityResult with requestCode Crop.REQUEST_PICK.
		Crop.pickImage(CropMainActivity.this);
	}


	/**
	 * get picture from camera
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// The millisecond timestamp gives each shot its own name in mTempDir; the empty file is
		// created first so the camera has a target to write into.
		String fileName = "Temp_camera"
				+ String.valueOf(System.currentTimeMillis()) + ".png";
		// The camera writes the photo into this file, handed to it through the FileProvider.
		File file = new File(mTempDir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri imageUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this, "com.dordenor.doushang.fileprovider", file);
			getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			imageUri = Uri.fromFile(file);
		}
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The current path is switched before launch, so when RESULT_OK arrives mCurrentPhotoPath
		// already names the photo; the previous one stays available for a cancel.
		mOldPhotoPathString = mCurrentPhotoPath;
		mCurrentPhotoPath = file.getPath();
		startActivityForResult(getImageByCamera,
				REQUEST_CODE_CAPTURE_CAMEIA);

	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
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
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Any cancelled request restores the path that
		// beginCrop or getImageFromCamera saved, if one was saved.
		if(resultCode == RESULT_CANCELED){
			// cancelled: restore the photo that was shown before the last crop
			if (mOldPhotoPathString != null) {
				mCurrentPhotoPath = mOldPhotoPathString;
				mOldPhotoPathString = null;

				File file = new File(mCurrentPhotoPath);
				selectPictureUri = Uri.fromFile(file);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				mCurrentPhotoPath = null;
				selectPictureUri = null;
			}

		}else if(resultCode == RESULT_OK){
			if(requestCode == Crop.REQUEST_PICK){
				if(result != null && result.getData() != null){
					selectPictureUri = result.getData();
					showImageView.setImageURI(result.getData());
					mCurrentPhotoPath = UriUtil.getAbsolutePathFromUri(CropMainActivity.this, result);

					// File.length() is 0 for a missing file too, so a deleted source clears the
					// selection and is rescanned so the media index can drop it.
					File mCheckFile = new File(mCurrentPhotoPath);
					if (mCheckFile.length() <= 0) {

						selectPictureUri = null;
						mCurrentPhotoPath = null;

						Toast.makeText(this, "原文件可能已被删除！", Toast.LENGTH_SHORT).show();
						ImageUtils.scanImageFile(this, mCheckFile.getPath());

					} else {

						if(selectPictureUri != null){
							beginCrop(selectPictureUri);
						}else {
							Toast.makeText(CropMainActivity.this, "请先选择照片！", Toast.LENGTH_SHORT).show();
						}

					}

				}
			}else if(requestCode == Crop.REQUEST_CROP){
				handleCrop(resultCode, result);
			}else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				if(mCurrentPhotoPath != null){
					selectPictureUri = Uri.fromFile(new File(mCurrentPhotoPath));
					showImageView.setImageURI(selectPictureUri);
					if(selectPictureUri != null){
						beginCrop(selectPictureUri);
					}else {
						Toast.makeText(CropMainActivity.this, "请先选择照片！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else if(requestCode == Crop.REQUEST_CROP){
			handleCrop(resultCode, result);
		}
	}

	/**
	 * On success the crop output URI becomes the selection and the backup is dropped. On error the
	 * backup is restored, with a null URI when there was none, and the library's error message is
	 * toasted.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			if(result != null){
				selectPictureUri = Crop.getOutput(result);
				showImageView.setImageURI(selectPictureUri);
				mCurrentPhotoPath = UriUtil.getFilePathByUri(CropMainActivity.this, selectPictureUri);
				mOldPhotoPathString = null;
				L.l("=======Uri:"+selectPictureUri);
				L.l("============NOW Current Path:"+mCurrentPhotoPath);
			}

		} else if (resultCode == Crop.RESULT_ERROR) {
			mCurrentPhotoPath = mOldPhotoPathString;
			mOldPhotoPathString = null;
			selectPictureUri = mCurrentPhotoPath != null ? Uri.fromFile(new File(mCurrentPhotoPath)) : null;
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes only the entries directly inside mTempDir.
	 */
	private void clearTempDir(){
		File file = new File(mTempDir.getAbsolutePath());
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i=0; i<files.length; i++){
				if(files[i].exists()){
					files[i].delete();
				}
			}
		}
	}

	private void beginCrop(Uri source){
		// The output name uses the calling thread's CPU time in milliseconds; an existing file
		// with that name is deleted, otherwise an empty one is created.
		String fileName = "Temp_"+ SystemClock.currentThreadTimeMillis()+".png";
		File file = new File(mTempDir, fileName);
		if (file.exists()){
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// mCurrentPhotoPath points at the crop output before the crop runs, so after success it
		// already names the result; handleCrop or onActivityResult restore the old value on error
		// or cancel.
		mOldPhotoPathString = mCurrentPhotoPath;
		mCurrentPhotoPath = file.getAbsolutePath();

		Uri outputUri = Uri.fromFile(file);
		selectPictureUri = outputUri;

		new Crop(source).output(outputUri).setCropType(false).start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTempFile();
	}

	/**
	 * Removes only the file named Temp_.png in mTempDir; other temp files stay until clearTempDir
	 * runs in the next onCreate.
	 */
	private void clearTempFile() {
		File file = new File(mTempDir, "Temp_.png");
		if (file.exists() || file.length() > 0){
			file.delete();
		}
	}

}
