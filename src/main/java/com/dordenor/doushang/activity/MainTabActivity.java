/*
 * Hosts the three-page ShowMainPager and routes taps from the bottom tabs, and from the listener
 * handed to the pager, through MainListener, which either switches pages or starts another
 * activity. Storage permission comes first: once it is granted, initMyData runs and the camera
 * permission is requested. Lifecycle callbacks pass pause, resume and release on to the pager's
 * camera. mRecording tracks whether a video runs between presses of the camera tab.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ShowMainPager;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.PermissionUtils;

/**
 * 主界面：ShowMainPager 的首页、拍摄、我的三页，底部三个按钮切换；在拍摄页再按拍摄按钮即拍照或开始/结束录像。
 */
public class MainTabActivity extends PermissionActivity {
	private ShowMainPager mMainPager;
	/**
	 * Only shoot changes this flag; pausing the activity doesn't reset it.
	 */
	private boolean mRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		L.title_black(this);
		mMainPager = (ShowMainPager) findViewById(R.id.main_pager);
		mMainPager.setMainActivity(this);
		mMainPager.setMainListener(new MainListener());
		// An offscreen limit of VIEW_COUNT - 1 keeps every page alive, so the pager's children
		// stay created while switching.
		mMainPager.setOffscreenPageLimit(ShowMainPager.VIEW_COUNT - 1);
		mMainPager.setAdapter(mMainPager.new ViewPagerAdapter(this, null));
		// 三页在第一次布局时建好，之后才回到首页并刷新
		mMainPager.post(new Runnable() {
			@Override
			public void run() {
				showPage(ShowMainPager.IS_HOME);
			}
		});
		MainListener tabListener = new MainListener();
		findViewById(R.id.tab_home).setOnClickListener(tabListener);
		findViewById(R.id.tab_camera).setOnClickListener(tabListener);
		findViewById(R.id.tab_me).setOnClickListener(tabListener);
		// A true result means the permission is already there and setup runs now; otherwise setup
		// waits for onSucceed or for the recheck in onActivityResult.
		if (haveGetPermissionForWrite(PermissionUtils.PERMISSION_REQUEST_WRITE, true)) {
			onSucceed(PermissionUtils.PERMISSION_REQUEST_WRITE);
		}
	}

	/** 有了存储权限就准备文件夹、素材、图片和字体列表，再申请相机权限。 */
	@Override
	public void onSucceed(int requestCode) {
		// Only the storage request code does anything; a camera grant needs no further step here.
		if (requestCode == PermissionUtils.PERMISSION_REQUEST_WRITE) {
			initMyData();
			haveGetPermissionForCamera(PermissionUtils.PERMISSION_REQUEST_CAMERA, true);
		}
	}

	/** 安卓11以上从“所有文件访问”设置页回来时再查一次。 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (haveGetPermissionForWrite(PermissionUtils.PERMISSION_REQUEST_WRITE, false)) {
			onSucceed(PermissionUtils.PERMISSION_REQUEST_WRITE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until the pager holds all its page views, as on the first resume, there is nothing to
		// refresh; the posted showPage does the first refresh.
		if (mMainPager.getChildCount() < ShowMainPager.VIEW_COUNT) {
			return;
		}
		mMainPager.initLoginHomeView();
		mMainPager.initLoginMeView();
		if (mMainPager.getCurrentItem() == ShowMainPager.IS_CAMERA) {
			mMainPager.cameraOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMainPager.cameraOnPause();
	}

	@Override
	protected void onDestroy() {
		mMainPager.cameraOnRelease();
		super.onDestroy();
	}

	private void showPage(int page) {
		// Leaving the camera page pauses the camera and going to it resumes it, so the preview
		// follows the visible page.
		if (mMainPager.getCurrentItem() == ShowMainPager.IS_CAMERA && page != ShowMainPager.IS_CAMERA) {
			mMainPager.cameraOnPause();
		}
		mMainPager.setCurrentItem(page);
		if (page == ShowMainPager.IS_HOME) {
			mMainPager.initLoginHomeView();
		} else if (page == ShowMainPager.IS_ME) {
			mMainPager.initLoginMeView();
		} else {
			mMainPager.cameraOnResume();
		}
	}

	private void shoot() {
		// When getIsCameraPicture returns false, a photo is taken; when it returns true, each
		// press alternately starts and stops a video.
		if (!MyConfig.getIsCameraPicture(this)) {
			mMainPager.takePhoto();
		} else if (mRecording) {
			mRecording = false;
			mMainPager.stopVideo();
		} else {
			mRecording = true;
			mMainPager.takeVideo();
		}
	}

	/** 首页各项和底部按钮的点击：打开做这件事的界面。 */
	public class MainListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Class<?> target = null;
			if (id == R.id.tab_home) {
				showPage(ShowMainPager.IS_HOME);
			} else if (id == R.id.tab_me) {
				showPage(ShowMainPager.IS_ME);
			} else if (id == R.id.tab_camera) {
				// The first press on the camera tab from another page only switches to it; presses
				// while it shows take the shot.
				if (mMainPager.getCurrentItem() == ShowMainPager.IS_CAMERA) {
					shoot();
				} else {
					showPage(ShowMainPager.IS_CAMERA);
				}
			} else if (id == R.id.video_watermark_layout || id == R.id.picture_water_layout) {
				target = ImgMainActivity.class;
			} else if (id == R.id.video_repaint_layout) {
				target = MainRepaintVideoActivity.class;
			} else if (id == R.id.video_crop_layout) {
				target = CropVideoActivity.class;
			} else if (id == R.id.picture_combine_layout) {
				target = PintuActivity.class;
			} else if (id == R.id.picture_crop_layout) {
				target = InpaintActivity.class;
			} else if (id == R.id.picture_search_layout) {
				target = DouyinMainActivity.class;
			} else if (id == R.id.other_works_layout) {
				target = FinishedWatermarkActivity.class;
			} else if (id == R.id.other_teach_layout || id == R.id.add_tech || id == R.id.repaint_tech
					|| id == R.id.crop_tech || id == R.id.hot_tech) {
				target = TeachUseActivity.class;
			} else if (id == R.id.other_xiaodian) {
				target = AboutAppActivity.class;
			} else if (id == R.id.home_user_level_img) {
				target = BuyVipActivity.class;
			}
			// Tab buttons and unknown ids leave target null, so no activity starts.
			if (target != null) {
				startActivity(new Intent(MainTabActivity.this, target));
			}
		}
	}
}
