/*
 * Stacks three children: a CameraView preview at the bottom, an editable watermark layer built
 * from the saved watermark settings, and a vertical seek bar on the right. Focus, flash, camera
 * switch and picture size calls pass straight to the CameraView. takePicture hands each shot to
 * the listener's three callbacks in a fixed order, and the caller does the watermark compositing
 * and saving.
 */
package com.dordenor.doushang.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dordenor.doushang.camera.view.CameraView.FlashMode;
import com.dordenor.doushang.ui.view.ImgWaterMarkImageView;
import com.dordenor.doushang.ui.view.VerticalSeekBar;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.MyConfig;
import com.syvolin.manager.CoverImageManager;

import java.util.List;

/**
 * 水印相机的取景区：相机预览，上面是可移动的水印层，右边是水印透明度滑动条。
 */
public class CameraContainer extends FrameLayout {

	public interface TakePictureListener {
		/** 拍照完成，可以再次拍照 */
		void onTakePictureEnd(Bitmap bm);

		/** 拍照动画结束，bm 为拍到的照片 */
		void onAnimtionEnd(Bitmap bm, boolean isVideo);

		/** 拍到的照片和水印层，由调用者合成保存 */
		void onTakePictureWithWatermarkEnd(ImgWaterMarkImageView waterMarkView, Bitmap bm);
	}

	private final CameraView mCameraView;
	private final ImgWaterMarkImageView mWaterMarkImageView;
	private final VerticalSeekBar mVerticalAlphaSeekBar;
	private String mRootPath;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWaterMarkImageView = new ImgWaterMarkImageView(context);
		mWaterMarkImageView.setEditable(true);
		// The watermark bitmap is made once here, so this container doesn't pick up later settings
		// on its own.
		mWaterMarkImageView.setWaterMarkBitamp(createWaterMark(context));
		addView(mWaterMarkImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mVerticalAlphaSeekBar = new VerticalSeekBar(context);
		// The bar runs from 0 to 100; this class attaches no listener to it, so callers wire it
		// through getVerticalAlphaSeekBar.
		mVerticalAlphaSeekBar.setMax(100);
		addView(mVerticalAlphaSeekBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.END | Gravity.CENTER_VERTICAL));
	}

	/** 按保存的水印类型做出水印图：文字、图片、模板或贴纸 */
	private static Bitmap createWaterMark(Context context) {
		int type = MyConfig.getDefaultWatermarkWatermarkType(context);
		int alpha = MyConfig.getDefaultWatermarkAlpha(context);
		// Text watermarks get the alpha inside createBitmapFromBitmap; every other type is decoded
		// from the saved path and given the alpha at the end.
		if (type == MyConfig.WATERMARK_TYPE_WORD) {
			return ImageUtil.createBitmapFromBitmap(MyConfig.getDefaultWatermarkColor(context),
					MyConfig.getDefaultWatermarkBackgroundColor(context),
					new float[] { 5.0f, 2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(context) },
					MyConfig.getDefaultWatermarkText(context), alpha, MyConfig.getDefaultTypeface(context), null,
					DpiHelper.getDpi(context));
		}
		String path = MyConfig.getDefaultWatermarkPath(context);
		// Stickers load through CoverImageManager, while picture and other types decode the file
		// directly.
		Bitmap src = type == MyConfig.WATERMARK_TYPE_STICK ? CoverImageManager.getStickEncrypt(path)
				: BitmapFactory.decodeFile(path);
		if (src != null && type == MyConfig.WATERMARK_TYPE_PICTURE) {
			int h = MyConfig.getImgWatermarkHeight();
			// Picture watermarks are scaled to the configured height with the aspect kept, using
			// integer division: with h = 200, a 1000x500 source gives 400x200.
			src = ThumbnailUtils.extractThumbnail(src, h * src.getWidth() / src.getHeight(), h);
		}
		return ImageUtil.getTransparentBitmap(src, alpha);
	}

	public VerticalSeekBar getVerticalAlphaSeekBar() {
		return mVerticalAlphaSeekBar;
	}

	public ImgWaterMarkImageView getWaterMarkImageView() {
		return mWaterMarkImageView;
	}

	/** 照片保存的根目录 */
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	/** 水印层之外的点击用来对焦 */
	public void onCameraFocus(MotionEvent event) {
		// Only the finger-up event focuses, so a drag focuses once at the release point.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			mCameraView.focusAt(event.getX(), event.getY());
		}
	}

	public FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	public void setFlashMode(FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	public void switchCamera() {
		mCameraView.switchCamera();
	}

	public List<Camera.Size> getPictureSizeList() {
		return mCameraView.getPictureSizeList();
	}

	public void setSelectedsize(Camera.Size size) {
		mCameraView.setPictureSize(size);
	}

	/**
	 * 拍照。照片依次交给 onAnimtionEnd、onTakePictureWithWatermarkEnd 和 onTakePictureEnd。
	 *
	 * @return 相机没有打开时为 false
	 */
	public boolean takePicture(final TakePictureListener listener) {
		return mCameraView.takePicture(new CameraView.PictureCallback() {
			@Override
			public void onPicture(Bitmap bitmap) {
				// All three callbacks get the same Bitmap object, on the main thread where
				// CameraView posts it, with isVideo false.
				listener.onAnimtionEnd(bitmap, false);
				listener.onTakePictureWithWatermarkEnd(mWaterMarkImageView, bitmap);
				listener.onTakePictureEnd(bitmap);
			}
		});
	}
}
