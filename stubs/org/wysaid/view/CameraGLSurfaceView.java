// Stand-in for GPUImage plus's (org.wysaid) CameraGLSurfaceView: a camera preview view on the
// Camera1 device of CameraInstance. The GL filter renderer does not run here: a frame is a plain
// image of the device's size, and filters and intensity are only kept.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGEFrameRecorder;

public class CameraGLSurfaceView extends SurfaceView {
    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    protected boolean mIsCameraBackForward = true;
    protected String mFilterConfig = "";
    protected float mFilterIntensity = 1.0f;
    protected OnCreateCallback mOnCreateCallback;
    protected CGEFrameRecorder mFrameRecorder;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CameraInstance cameraInstance() { return CameraInstance.getInstance(); }

    public CGEFrameRecorder getRecorder() { return mFrameRecorder; }

    public void presetCameraForward(boolean isBackForward) { mIsCameraBackForward = isBackForward; }

    public boolean isCameraBackForward() { return mIsCameraBackForward; }

    public void setOnCreateCallback(OnCreateCallback callback) { mOnCreateCallback = callback; }

    public void setFilterWithConfig(String config) { mFilterConfig = config; }

    public void setFilterIntensity(float intensity) { mFilterIntensity = intensity; }

    public boolean setFlashLightMode(String mode) {
        return mIsCameraBackForward && cameraInstance().setFlashLightMode(mode);
    }

    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        cameraInstance().focusAtPoint(x, y, callback);
    }

    protected boolean openCamera() {
        return cameraInstance().tryOpenCamera(mIsCameraBackForward
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void onResume() {
        if (mFrameRecorder == null) mFrameRecorder = new CGEFrameRecorder();
        boolean ok = openCamera();
        if (mOnCreateCallback != null) mOnCreateCallback.createOver(ok);
        invalidate();
    }

    public void onPause() { cameraInstance().stopCamera(); }

    public void release(ReleaseOKCallback callback) {
        mFrameRecorder = null;
        if (callback != null) callback.releaseOK();
    }

    /**
     * GLSurfaceView.queueEvent runs the Runnable on the GL render thread, but this stub's view is
     * a plain SurfaceView, so post runs it on the main thread instead.
     */
    public void queueEvent(Runnable r) { post(r); }

    public void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        if (cameraInstance().isCameraOpened()) openCamera();
        invalidate();
    }

    public void switchCameraSizeSize(Camera.Size pictureSize, Camera.Size previewSize) {
        cameraInstance().setPictureAndPreviewSize(pictureSize, previewSize);
    }

    /** A plain frame of the given size, the stand-in for what the filtered camera shows. */
    protected Bitmap frame(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(2, width), Math.max(2, height), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(mIsCameraBackForward ? 0xff58636e : 0xff6e6358);
        return bmp;
    }

    /** Takes a picture with the device; a picture it gives no image data for becomes a plain frame. */
    public void takePicture(final TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
            String config, float intensity, boolean isFrontMirror) {
        // config, intensity and isFrontMirror are never read here, so the picture is the device's
        // image with no filter and no mirroring, whereas the library's view applies the given
        // filter config and intensity to the taken picture.
        final Camera camera = cameraInstance().getCameraDevice();
        if (camera == null) {
            callback.takePictureOK(null);
            return;
        }
        final Camera.Size size = cameraInstance().getPictureSize();
        camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap bmp = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                camera.startPreview();
                callback.takePictureOK(bmp != null ? bmp : frame(size.width, size.height));
            }
        });
    }

    /** The current preview frame, or null while no camera is open. */
    public void takeShot(TakePictureCallback callback) { takeShot(callback, false); }

    public void takeShot(TakePictureCallback callback, boolean noMask) {
        Camera.Size size = cameraInstance().getPreviewSize();
        callback.takePictureOK(size == null ? null : frame(size.width, size.height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraInstance().isCameraOpened()) canvas.drawColor(mIsCameraBackForward ? 0xff58636e : 0xff6e6358);
    }
}
