/*
 * Builds one Intent for CropImageActivity step by step: the constructor sets the source Uri as
 * data, output and setCropType add extras, and start launches it with REQUEST_CROP. The static
 * getters read the same extra keys back from the result Intent, so those keys must match what
 * CropImageActivity writes. pickImage is separate and asks the system for any image through
 * ACTION_GET_CONTENT.
 */
package com.dordenor.doushang.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordenor.doushang.R;

/**
 * 启动裁剪界面：new Crop(source).output(uri).setCropType(圆形?).start(activity)，
 * 结果在 onActivityResult(REQUEST_CROP) 中用 getOutput / getError 读取。
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	/**
	 * Result code CropImageActivity sets on failure, together with EXTRA_ERROR holding the
	 * Throwable.
	 */
	public static final int RESULT_ERROR = 404;
	static final String EXTRA_CIRCLE = "crop_circle";
	static final String EXTRA_ERROR = "crop_error";

	private final Intent cropIntent = new Intent();

	public Crop(Uri source) {
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	// true 为圆形裁剪
	public Crop setCropType(boolean circle) {
		cropIntent.putExtra(EXTRA_CIRCLE, circle);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	// 从相册选择图片，结果在 onActivityResult(REQUEST_PICK)
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
		}
	}
}
