/*
 * Owns one android.hardware.Camera at a time, opened when the view attaches or becomes visible and
 * released when it detaches or is hidden. Opening picks the camera by the remembered facing and
 * applies the saved picture size, a preview size of matching aspect and the current flash mode
 * before the preview starts. The facing is stored in this view's preferences and the picture size
 * in MyConfig, while the flash mode lives only in memory.
 */
package com.dordenor.doushang.camera.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dordenor.doushang.utils.MyConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相机预览：打开前置或后置摄像头，闪光灯、照片尺寸、对焦和拍照。前后摄像头的选择会被记住。
 */
public class CameraView extends SurfaceView {

	/** 闪光模式；序号会被保存，顺序不能改 */
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	public interface PictureCallback {
		void onPicture(Bitmap bitmap);
	}

	private static final String PREFS = "camera_view";
	private static final String KEY_FACING = "camera_facing";
	/**
	 * Indexed by FlashMode.ordinal(), so this array must keep the enum's order.
	 */
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
			Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH };

	private Camera mCamera;
	private int mCameraId;
	private int mFacing;
	private FlashMode mFlashMode = FlashMode.ON;
	private final SharedPreferences mPrefs;

	public CameraView(Context context) {
		super(context);
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mFacing = mPrefs.getInt(KEY_FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
		// SurfaceView skips onDraw by default; this enables the grey placeholder drawn while no
		// camera is open.
		setWillNotDraw(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		openCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseCamera();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			openCamera();
		} else {
			releaseCamera();
		}
	}

	private boolean openCamera() {
		// Attach and visibility changes can both call this, and an open camera turns repeat calls
		// into no-ops.
		if (mCamera != null) {
			return true;
		}
		// The fallback id is 1 for front and 0 for back, replaced by the first camera whose facing
		// matches; if that id can't be opened, the catch below leaves the camera closed.
		mCameraId = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mFacing) {
				mCameraId = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(mCameraId);
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException | RuntimeException e) {
			releaseCamera();
			return false;
		}
		Camera.Parameters p = mCamera.getParameters();
		// Only an exact width and height match with the saved size changes it; otherwise the
		// camera's default picture size stays.
		for (Camera.Size s : p.getSupportedPictureSizes()) {
			if (s.width == MyConfig.getCameraPictureSizeWidth(getContext())
					&& s.height == MyConfig.getCameraPictureSizeHeight(getContext())) {
				p.setPictureSize(s.width, s.height);
			}
		}
		mCamera.setParameters(p);
		applySizes(p.getPictureSize());
		// A flash mode chosen earlier, even while the camera was closed, is applied to the newly
		// opened camera.
		setFlashMode(mFlashMode);
		mCamera.startPreview();
		invalidate();
		return true;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 设置照片尺寸，预览取比例最接近的最大尺寸 */
	private void applySizes(Camera.Size picture) {
		Camera.Parameters p = mCamera.getParameters();
		p.setPictureSize(picture.width, picture.height);
		Camera.Size best = null;
		// The preview size with the aspect closest to the picture's wins, and among sizes with the
		// same aspect as the current best, the wider one. For a 4000x3000 picture and previews
		// 1920x1080, 1280x960 and 1440x1080, 1280x960 replaces the first with a difference of 0.
		// 1440x1080 then wins the tie, because 1440*960 equals 1280*1080 and 1440 is wider.
		float ratio = picture.width / (float) picture.height;
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(s.width / (float) s.height - ratio) < Math.abs(best.width / (float) best.height - ratio)
					|| (s.width * best.height == best.width * s.height && s.width > best.width)) {
				best = s;
			}
		}
		if (best != null) {
			p.setPreviewSize(best.width, best.height);
		}
		mCamera.setParameters(p);
	}

	public void switchCamera() {
		mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		mPrefs.edit().putInt(KEY_FACING, mFacing).apply();
		// Release comes first because openCamera returns early while a camera is held.
		releaseCamera();
		openCamera();
	}

	public FlashMode getFlashMode() {
		return mFlashMode;
	}

	/** 记下模式；摄像头支持时立即生效 */
	public void setFlashMode(FlashMode flashMode) {
		mFlashMode = flashMode;
		// The mode is stored even with no camera, and openCamera applies it later; an unsupported
		// mode is still reported by getFlashMode.
		if (mCamera == null) {
			return;
		}
		Camera.Parameters p = mCamera.getParameters();
		List<String> modes = p.getSupportedFlashModes();
		if (modes != null && modes.contains(FLASH_MODES[flashMode.ordinal()])) {
			p.setFlashMode(FLASH_MODES[flashMode.ordinal()]);
			mCamera.setParameters(p);
		}
	}

	public List<Camera.Size> getPictureSizeList() {
		return mCamera == null ? new ArrayList<Camera.Size>()
				: new ArrayList<Camera.Size>(mCamera.getParameters().getSupportedPictureSizes());
	}

	public void setPictureSize(Camera.Size size) {
		MyConfig.setCameraPictureSizeWidth(getContext(), size.width);
		MyConfig.setCameraPictureSizeHeight(getContext(), size.height);
		if (mCamera != null) {
			mCamera.stopPreview();
			applySizes(size);
			mCamera.startPreview();
		}
	}

	/** x、y 为视图中的坐标 */
	public void focusAt(float x, float y) {
		// A zero view size before layout would make the coordinate mapping below divide by zero.
		if (mCamera == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Camera.Parameters p = mCamera.getParameters();
		if (p.getMaxNumFocusAreas() > 0) {
			// View coordinates are mapped to the camera's -1000 to 1000 range: on a view 1080 px
			// wide, x = 540 gives 0 and x = 1080 gives 1000, and the 200-unit square around the
			// point is clipped to that range.
			int cx = (int) (x / getWidth() * 2000 - 1000);
			int cy = (int) (y / getHeight() * 2000 - 1000);
			Rect r = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100),
					Math.min(1000, cy + 100));
			p.setFocusAreas(Collections.singletonList(new Camera.Area(r, 1000)));
			mCamera.setParameters(p);
		}
		// Any focus run in progress is cancelled before a new one starts, and the null callback
		// ignores its result.
		mCamera.cancelAutoFocus();
		mCamera.autoFocus(null);
	}

	/**
	 * 拍照，结果在主线程交给 callback。摄像头没给出图像数据时，照片是一张照片尺寸的纯色图。
	 *
	 * @return 摄像头没有打开时为 false
	 */
	public boolean takePicture(final PictureCallback callback) {
		if (mCamera == null) {
			return false;
		}
		final Camera.Size size = mCamera.getParameters().getPictureSize();
		// The sensor orientation serves as the rotation; a sensor mounted at 90 degrees turns the
		// decoded image by 90.
		final int rotation = pictureRotation();
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Bitmap bmp = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bmp == null) {
					bmp = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
					bmp.eraseColor(0xff58636e);
				} else if (rotation != 0) {
					Matrix m = new Matrix();
					m.postRotate(rotation);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				}
				final Bitmap picture = bmp;
				// The preview stops when a picture is taken, so it is restarted here.
				camera.startPreview();
				post(new Runnable() {
					@Override
					public void run() {
						callback.onPicture(picture);
					}
				});
			}
		});
		return true;
	}

	private int pictureRotation() {
		if (mCameraId >= Camera.getNumberOfCameras()) {
			return 0;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		return info.orientation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCamera == null) {
			canvas.drawColor(0xff58636e);
		}
	}
}
