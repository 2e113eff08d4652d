/*
 * Hosts one photo-crop fragment from the media picker library and hands its result back to the
 * activity that launched it. onCreate reads the media options and the selected item from the
 * launching intent and, on a fresh start only, adds a PhotoCropFragment to the content frame. The
 * fragment calls back through FragmentHost and CropListener. getImageLoader supplies the loader it
 * draws with. onSuccess wraps the cropped item in a one-element list, sets it as the RESULT_OK
 * data and closes the screen.
 */
package com.dordenor.doushang.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordenor.doushang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.CropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.FragmentHost;
import vn.tungdx.mediapicker.activities.PhotoCropFragment;
import vn.tungdx.mediapicker.imageloader.MediaImageLoader;
import vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl;

public class ContainerActivity extends BaseActivity implements
		FragmentHost, CropListener {

	FrameLayout content;
	private Button backButton;

	private MediaOptions mMediaOptions;

	public static final String KEY_PHOTO_FILE_CAPTURE = "key_photo_file_capture";
	private File mPhotoFileCapture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		content = (FrameLayout) findViewById(R.id.content);

		backButton = (Button) findViewById(R.id.back_crop);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Bundle extras = getIntent().getExtras();
		// Both extras must be present. Otherwise no fragment is added, and the screen shows only
		// its layout and the back button.
		if (extras != null
				&& (extras.containsKey("extra_media_options") && extras
						.containsKey("extra_media_selected"))) {
			mMediaOptions = extras.getParcelable("extra_media_options");
			// On recreation the fragment manager restores the fragment it already holds, so adding
			// it again would stack a duplicate.
			if (savedInstanceState == null) {
				initFragment(PhotoCropFragment.newInstance(
						(MediaItem) extras.getParcelable("extra_media_selected"),
						mMediaOptions));
			}
		}

	}

	protected void initFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		// The isAdded check keeps the same fragment instance from being added twice.
		if (!fragment.isAdded()) {
			ft.add(R.id.content, fragment).commit();
		}
	}

	/**
	 * Hides fromFragment rather than removing it, so its state survives. toFragment is added on
	 * first use and only shown after that. A null fromFragment falls back to a plain initFragment.
	 */
	protected void switchFragment(Fragment fromFragment, Fragment toFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (fromFragment != null) {
			if (!toFragment.isAdded()) {
				ft.hide(fromFragment).add(R.id.content, toFragment).commit();
			} else {
				ft.hide(fromFragment).show(toFragment).commit();
			}
		} else {
			initFragment(toFragment);
		}
	}

	/**
	 * Get image loader
	 */
	@Override
	public MediaImageLoader getImageLoader() {
		// Each call builds a new loader tied to the application context rather than the activity.
		return new MediaImageLoaderImpl(getApplicationContext());
	}

	/**
	 * 裁剪完成后，将结果返回给调用方
	 */
	@Override
	public void onSuccess(MediaItem mediaItem) {
		List<MediaItem> list = new ArrayList<MediaItem>();
		list.add(mediaItem);
		returnBackData(list);
	}
	
	/**
	 * The cast holds because onSuccess always passes an ArrayList. The result key matches the
	 * extra name read in onCreate.
	 */
	private void returnBackData(  List<MediaItem> list ) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("extra_media_selected", (ArrayList<? extends Parcelable>) list);
		setResult(RESULT_OK, intent);
		finish();
	}
	

}
