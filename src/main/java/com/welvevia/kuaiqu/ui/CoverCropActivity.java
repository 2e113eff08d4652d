/*
 * Lets the user pick a picture from the gallery or take one with the camera, crop it, pass it to
 * CoverActivity, and save a copy into the video folder. All flows share two fields:
 * mCurrentPhotoPath, the file path, and selectPictureUri, the URI of the picture being worked on.
 * Each step is launched with startActivityForResult, and onActivityResult updates both fields from
 * the result. beginCrop keeps the previous path in mOldPhotoPathString, so a cancelled or failed
 * crop can restore it. The crop output goes to a fixed temp file, which onDestroy deletes.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.welvevia.kuaiqu.utils.MyTimeUtils;
import com.welvevia.kuaiqu.utils.UriUtil;

import java.io.File;
import java.io.IOException;

public class CoverCropActivity extends Activity {
	private Button mCoverButton;// 封面
	private Button mCropButton;// 裁剪
	private Button mSelectPictureButton;// 选择图片
	private ImageView showImageView;// 照片展示
	private Button mSaveButton;// 保存图片
	private Button mCancelButton;// 取消
	private PopupWindow popupWindow;// 弹出选择图片类型窗口
	/**
	 * The crop button checks this field, while the cover and save buttons check mCurrentPhotoPath;
	 * most result branches set both together.
	 */
	private Uri selectPictureUri;// 选择照片uri
	private String mCurrentPhotoPath;// 选择图片或拍摄图片的完整名字
	/**
	 * Set only by beginCrop; a crop cancel or crop error copies it back into mCurrentPhotoPath and
	 * then resets it to null.
	 */
	private String mOldPhotoPathString;// 原有的照片位置
	/**
	 * Written before the camera is launched and read back when REQUEST_CODE_CAPTURE_CAMEIA
	 * returns, since the captured image is located by this path.
	 */
	private String mCameraPhotoPath;// 拍摄照片的输出位置
	/**
	 * Both request codes sit next to Crop.REQUEST_PICK and Crop.REQUEST_CROP, and onActivityResult
	 * uses them to route each returned result.
	 */
	private static final int REQUEST_COVR = 1200;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	private File mTempDir;// 用于拍摄照片保存的文件夹，存放临时照片，裁剪结束要清除此图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_crop_main_activity);
		mCoverButton = (Button) findViewById(R.id.cover);
		mCropButton = (Button) findViewById(R.id.crop);
		mSelectPictureButton = (Button) findViewById(R.id.select_picture);
		showImageView = (ImageView) findViewById(R.id.imageview);
		mSaveButton = (Button) findViewById(R.id.save_pictrue);
		mCancelButton = (Button) findViewById(R.id.back_covercrop);

		mCoverButton.setOnClickListener(mListener);
		mCropButton.setOnClickListener(mListener);
		mSelectPictureButton.setOnClickListener(mListener);
		mSaveButton.setOnClickListener(mListener);
		mCancelButton.setOnClickListener(mListener);
		mTempDir = new File(
				AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
		mTempDir.mkdirs(); // the crop's output file is created in it
		mTempDir.mkdirs(); // the camera and crop files are written into it
	}

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 选择封面
			if (v.getId() == R.id.cover) {
				if (mCurrentPhotoPath != null) {// 说明有照片点
					Intent coverIntent = new Intent(CoverCropActivity.this,
							CoverActivity.class);
					coverIntent.putExtra("path", mCurrentPhotoPath);
					CoverCropActivity.this.startActivityForResult(coverIntent,
							REQUEST_COVR);
				} else {
					Toast.makeText(CoverCropActivity.this, "请先选择照片！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.crop) {// 选择裁剪
				// Crop tests the URI, not the path, because beginCrop needs a source URI.
				if (selectPictureUri != null) {// 说明有照片点
					beginCrop(selectPictureUri);
				} else {
					Toast.makeText(CoverCropActivity.this, "请先选择照片！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.select_picture) {// 选择照片,弹出窗口
				showMenuPopupWindow(CoverCropActivity.this,
						mSelectPictureButton);
			} else if (v.getId() == R.id.save_pictrue) {
				// 保存照片
				if (mCurrentPhotoPath != null) {// 先判断是否有照片
					boolean bool = false;
					// The copy keeps the current file in place and writes a new APP_TAG-plus-date
					// name into the video folder; copyFile reports success as a boolean.
					bool = FileOperateUtil.copyFile(mCurrentPhotoPath, AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
							+ File.separator + getSaveFileName(mCurrentPhotoPath));
					if (bool == false) {// 保存过程中出现错误
						Toast.makeText(CoverCropActivity.this,
								"保存照片不成功！原因可能是无法读取数据。", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(CoverCropActivity.this, "保存成功!",
								Toast.LENGTH_SHORT).show();
						// The folder is rescanned and the image-folder singleton reinitialised, so
						// the new file shows up in lists built from them.
						ImageUtils.scanImageDir(
								CoverCropActivity.this,
								AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
						GetImageFolderSingleInstance.Instance(
								CoverCropActivity.this).flashInit();
					}
				} else {
					Toast.makeText(CoverCropActivity.this, "没有要保存的照片",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.back_covercrop) {
				CoverCropActivity.this.finish();
			}

		}

	};

	public void showMenuPopupWindow(Context context, View ground) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_window_menu, null);
		Button picture_Button = (Button) contentView
				.findViewById(R.id.pictrue);
		Button camera_buttonButton = (Button) contentView
				.findViewById(R.id.camera);
		// The menu_entries part of the shared popup layout is hidden, leaving only the gallery and
		// camera buttons.
		contentView.findViewById(R.id.menu_entries).setVisibility(View.GONE);

		picture_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CoverCropActivity.this.popupWindow.isShowing()
						&& CoverCropActivity.this.popupWindow != null) {
					CoverCropActivity.this.popupWindow.dismiss();// 如果菜单正在显示那么就隐藏掉。
				}

				pickImage();// 从本地选择照片
			}
		});

		camera_buttonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CoverCropActivity.this.popupWindow.isShowing()
						&& CoverCropActivity.this.popupWindow != null) {
					CoverCropActivity.this.popupWindow.dismiss();// 如果菜单正在显示那么就隐藏掉。
				}
				takePhoto();// 从拍摄选择照片
			}
		});

		// The final true makes the window focusable; the touch interceptor returns false, so
		// touches still reach the popup's own views.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.xiangce_bg));// 设置窗口背景，要有才能点击外部使PopupWindow消失
		// 显示弹出窗口位置
		popupWindow.showAtLocation(ground, Gravity.CENTER, 0, 0);
	}

	/**
	 * 根据原文件名生成保存用的新文件名
	 * 
	 * @param mFileName
	 *            图像文件的原来路径名
	 * @return 返回文件的新名字
	 */
	public String getSaveFileName(String mFileName) {// 拿到文件保存的新名字
		String dateString = MyTimeUtils.getNowDateString();
		// The extension is taken from the last dot anywhere in the path. For example,
		// "/sdcard/DCIM/a.jpg" gives ".jpg", and a path with no dot gives "".
		int dotIndex = mFileName.lastIndexOf(".");
		String extension = dotIndex >= 0 ? mFileName.substring(dotIndex) : "";
		String mNewFileName = AllConstanceData.APP_TAG + dateString + extension;
		return mNewFileName;
	}

	private void takePhoto() {
		getImageFromCamera();
	}

	/**
	 * 选择图片
	 */
	private void pickImage() {
		Crop.pickImage(this);
	}

	/**
	 * 拍摄照片
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp gives each capture its own file. clearTempFile does not remove
		// these files, because it only deletes the fixed crop file.
		String fileName = "Temp_camera"
				+ String.valueOf(System.currentTimeMillis()) + ".png";// 新文件
		File tempFile = new File(mTempDir, fileName);// 用来存放拍摄后照片
		// 创建临时文件
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri imageUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this, "com.dordenor.doushang.fileprovider", tempFile);
			getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			imageUri = Uri.fromFile(tempFile);
		}
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The path is kept before the camera returns, because the camera writes to EXTRA_OUTPUT and
		// the capture result is rebuilt from this path.
		mCameraPhotoPath = tempFile.getPath();
		CoverCropActivity.this.startActivityForResult(getImageByCamera,
				REQUEST_CODE_CAPTURE_CAMEIA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Only a cancelled crop changes state, by restoring the pre-crop path and URI. A cancelled
		// pick or capture leaves the current picture as it was.
		if (resultCode == RESULT_CANCELED) {// 用户取消或没有选择文件
			if (requestCode == Crop.REQUEST_CROP && mOldPhotoPathString != null) {// 用户取消裁剪工作，再重置原来照片的地址以及Uri
				mCurrentPhotoPath = mOldPhotoPathString;
				mOldPhotoPathString = null;
				File mFile = new File(mCurrentPhotoPath);
				selectPictureUri = android.net.Uri.fromFile(mFile);
			}
		} else if (resultCode == RESULT_OK) {// 用户选择了照片点
			if (requestCode == Crop.REQUEST_PICK) {// 用户从相册选择了照片
				if (result != null && result.getData() != null) {// 用户是从相册显示照片，取消时不LOG
					selectPictureUri = result.getData();
					showImageView.setImageURI(result.getData());
					// The image view is updated before the path is checked, so a missing file is
					// still shown as empty after the fields are cleared.
					mCurrentPhotoPath = UriUtil.getAbsolutePathFromUri(this,
							result);// 图片存在路径
					File mFileTemp = new File(mCurrentPhotoPath);
					long length = mFileTemp.length();
					// 如果没有原文件即文件路径存在&但该文件删除了，则要清理此处之前的状态，并提示
					if (length <= 0) {
						mCurrentPhotoPath = null; // 图像源的地址
						selectPictureUri = null; // 图像源的Uri
						Toast.makeText(CoverCropActivity.this, "原文件可能已被删除！",
								Toast.LENGTH_SHORT).show();
						ImageUtils.scanImageFile(CoverCropActivity.this,
								mFileTemp.getPath());
					}
				}
			} else if (requestCode == Crop.REQUEST_CROP) {// 裁剪照片结束
				handleCrop(resultCode, result);

			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {// 拍摄照片
				// The camera's result intent is ignored; the image is read from the path saved in
				// getImageFromCamera.
				if (mCameraPhotoPath != null) {
					mCurrentPhotoPath = mCameraPhotoPath;
					File mFile = new File(mCurrentPhotoPath);
					selectPictureUri = android.net.Uri.fromFile(mFile);
					showImageView.setImageURI(selectPictureUri);
				}
			}else if(requestCode == REQUEST_COVR){//处理选择封面结果
				// CoverActivity's answer is expected in a "DATA" bundle under "img_path". If any
				// level is missing, the current picture is kept.
				if(result != null) {
					Bundle dataBundle = result.getBundleExtra("DATA");//返回结果存放
					if(dataBundle != null){
						String changePathString = dataBundle.getString("img_path");
						if(changePathString != null){
							File mFile = new File(changePathString);
							selectPictureUri = android.net.Uri.fromFile(mFile);
							mCurrentPhotoPath = changePathString;
							showImageView.setImageURI(selectPictureUri);
						}
					}
				}
			}
		} else if (requestCode == Crop.REQUEST_CROP) {// 裁剪出错
			handleCrop(resultCode, result);
		}
	}

	/**
	 * On success only the URI is replaced, because beginCrop already pointed mCurrentPhotoPath at
	 * the crop output file. On Crop.RESULT_ERROR the pre-crop picture is restored and the error
	 * message from the result is shown.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {// 裁剪结果
			if (result != null) {
				selectPictureUri = Crop.getOutput(result);
				showImageView.setImageURI(selectPictureUri);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {// 裁剪出错
			if (mOldPhotoPathString != null) {
				mCurrentPhotoPath = mOldPhotoPathString;
				mOldPhotoPathString = null;
				selectPictureUri = Uri.fromFile(new File(mCurrentPhotoPath));
			}
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始裁剪
	 */
	private void beginCrop(Uri source) {
		// The crop output always uses this one fixed name, so every crop overwrites the same file,
		// and clearTempFile can find it by that name.
		File tempFile = new File(mTempDir, "Temp_" + ".png");// 用来存放裁剪后照片
		if (tempFile.exists()) {// 删除旧的临时文件
			tempFile.delete();
		} else {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The old path must be saved before mCurrentPhotoPath is overwritten, or a later cancel or
		// error would have nothing to restore.
		mOldPhotoPathString = mCurrentPhotoPath;// 记录原照片地址
		mCurrentPhotoPath = tempFile.getAbsolutePath(); // 设置为裁剪输出地址
		selectPictureUri = Uri.fromFile(tempFile);

		// The source URI is read as given; the crop output is written to the temp file URI that
		// was just stored in selectPictureUri.
		new Crop(source).output(selectPictureUri).setCropType(false).start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the crop temp file is removed here; camera captures stay in mTempDir.
		clearTempFile();
	}

	// 清除临时存放的图片
	private void clearTempFile() {
		File tempFile = new File(mTempDir, "Temp_" + ".png");
		// Because of the || in this test, the file is deleted whenever it exists.
		if (tempFile.exists() || tempFile.length() > 0) {// 删除临时文件
			tempFile.delete();
		}
	}

}
