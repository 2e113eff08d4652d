/*
 * Lets the user pick one image, view it, optionally crop it, and return the result. onCreate opens
 * the media picker at once. Cancelling the picker closes the activity, while a picked item is
 * loaded into the image view. The crop button starts a Crop session that writes to a new file in
 * the temp directory, and a successful crop replaces the selection with one item pointing at that
 * file. OK asks the media scanner to index the temp directory, then returns the selection as
 * RESULT_OK.
 */
package com.dordenor.doushang.template;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordenor.doushang.R;
import com.dordenor.doushang.crop.Crop;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.template.utils.ImagePickHelper;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyUriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ShowPhotoActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Handled the same way as REQUEST_CODE_MEDIA_PICK in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	private static final int REQUEST_CODE_MEDIA_PICK = 101;

	Button btnOk;
	Button btnCrop;
	ImageView ivImage;

	/**
	 * Directory that receives crop output files. Earlier crop files in it are deleted as new crops
	 * start.
	 */
	private File mTempDir;
	private Uri mCurrentPhotoPath;
	/**
	 * Previous crop target. It is deleted at the next crop only if it lies directly inside
	 * mTempDir.
	 */
	private Uri mOldPhotoPath;
	private Uri selectPictureUri;
	private List<MediaItem> mMediaSelectedList;
	MediaItem mMediaItem;

	private void init() {
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCrop = (Button) findViewById(R.id.btnCrop);
		btnOk.setOnClickListener(this);
		btnCrop.setOnClickListener(this);
		ivImage = (ImageView) findViewById(R.id.iv_image);
	}

	/**
	 * 开始裁剪
	 * 
	 * @param source
	 *            待裁剪图片的Uri
	 */
	private void beginCrop(Uri source) {
		// The current time in milliseconds keeps the file names of successive crops apart.
		String fileName = Long.toString(System.currentTimeMillis()) + "Temp_"
				+ ".png";
		File cropFile = new File(mTempDir, fileName);
		if (MyUriUtils.getPathFromUri(ShowPhotoActivity.this, mOldPhotoPath) != null) {
			File mediaFile = new File(MyUriUtils.getPathFromUri(ShowPhotoActivity.this,
					mOldPhotoPath));
			// The parent-directory check limits deletion to earlier crop outputs. A first-picked
			// image stored elsewhere is never removed here.
			if (mediaFile.exists()
					&& mTempDir.getAbsoluteFile().equals(mediaFile.getAbsoluteFile().getParentFile())) {
				mediaFile.delete();
			}
		}
		// Replaces any same-named file with an empty one for the crop to write into. A failed
		// create is only logged.
		if (cropFile.exists()) {
			cropFile.delete();
		}
		try {
			cropFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mOldPhotoPath = mCurrentPhotoPath;// 是为了将之前的裁剪文件删除

		mCurrentPhotoPath = Uri.fromFile(cropFile);
		selectPictureUri = Uri.fromFile(cropFile);
		new Crop(source).output(selectPictureUri).setCropType(
				false).start(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		L.title_white(this);
		mTempDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathEName));
		init();
		initViewsAndGotoPickImage();// 用户选择图片后，加载到界面
	}

	/**
	 * 选择图片
	 */
	private void initViewsAndGotoPickImage() {
		ImagePickHelper.doPickImage(this, REQUEST_CODE_MEDIA_PICK, false);// single choice

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
			case REQUEST_CODE_MEDIA_PICK:
				// Each returned item is displayed in turn, so with several items the last one
				// stays on screen and becomes mMediaItem.
				mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
				if (mMediaSelectedList != null) {
					for (MediaItem media : mMediaSelectedList) {
						updateImage(media);
					}
				} else {
					Log.e("zzd", "Error to get media, NULL");
				}
				break;
			case Crop.REQUEST_CROP:// 裁剪返回
				handleCrop(resultCode, data);
				break;
			}
		} else {
			// A cancelled picker leaves nothing to show, so the screen closes. A cancelled or
			// failed crop still goes to handleCrop so an error can be reported.
			if (requestCode == REQUEST_CODE_MEDIA_PICK) {
				this.finish();
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, data);
			}
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			if (result != null) {
				if ((selectPictureUri = Crop.getOutput(result)) != null) {
					// The cropped file becomes the only selected item. This requires
					// mMediaSelectedList to have been set by an earlier picker result.
					MediaItem mediaItem = new MediaItem(1,
							selectPictureUri);
					mMediaSelectedList.clear();
					mMediaSelectedList.add(mediaItem);
					updateImage(mediaItem);
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {// 裁剪出错
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Update image into views
	 */
	private void updateImage(MediaItem mediaItem) {// 更新UI
		mMediaItem = mediaItem;
		// Shows the cropped URI when the item carries one, otherwise the original.
		if (mediaItem.getUriCropped() == null) {
			ImageLoader.getInstance().displayImage(mediaItem.getUriOrigin().toString(), ivImage);
		} else {
			ImageLoader.getInstance().displayImage(mediaItem.getUriCropped().toString(),
					ivImage);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCrop) {
			// Nothing can be cropped until an image has been picked.
			if (mMediaItem == null) {
				return;
			}
			mCurrentPhotoPath = mMediaItem.getUriOrigin();
			beginCrop(mMediaItem.getUriOrigin());
		} else if (v.getId() == R.id.btnOk) {
			returnBackData(mMediaSelectedList);
			this.finish();
		}
	}

	private void returnBackData(List<MediaItem> list) {
		// Scans the temp directory so crop outputs reach the media store before the caller
		// receives their URIs.
		ImageUtil.fileScan(this, mTempDir.getAbsolutePath());
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("extra_media_selected", (ArrayList<? extends Parcelable>) list);
		setResult(RESULT_OK, intent);
		this.finish();
	}

}
