// Stand-in for GPUImage plus's (org.wysaid) CameraInstance: holds the one Camera1 device
// (android.hardware.Camera, shadowed by Robolectric here), its sizes, flash and focus.
package org.wysaid.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one shared instance owning at most one Camera1 device. tryOpenCamera closes any open
 * device first, opens the first camera with the wanted facing (else id 1 for front, 0 otherwise)
 * and starts preview. While no camera is open, getters give null or empty lists and setters do
 * nothing.
 */
public class CameraInstance {
    private static CameraInstance sInstance;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public static synchronized CameraInstance getInstance() {
        if (sInstance == null) sInstance = new CameraInstance();
        return sInstance;
    }

    public synchronized boolean tryOpenCamera(int facing) {
        stopCamera();
        int id = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) { id = i; break; }
        }
        try {
            mCamera = Camera.open(id);
            mFacing = facing;
            mCamera.startPreview();
            return true;
        } catch (RuntimeException e) {
            mCamera = null;
            return false;
        }
    }

    public synchronized void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isCameraOpened() { return mCamera != null; }

    public Camera getCameraDevice() { return mCamera; }

    public Camera.Parameters getParams() { return mCamera == null ? null : mCamera.getParameters(); }

    public List<Camera.Size> getAllSupportedPictureSize() {
        Camera.Parameters p = getParams();
        return p == null ? new ArrayList<Camera.Size>() : new ArrayList<Camera.Size>(p.getSupportedPictureSizes());
    }

    public List<Camera.Size> getAllSupportedPreviewSize() {
        Camera.Parameters p = getParams();
        return p == null ? new ArrayList<Camera.Size>() : new ArrayList<Camera.Size>(p.getSupportedPreviewSizes());
    }

    /** "WxH" for each supported picture size, in the order of getAllSupportedPictureSize. */
    public ArrayList<String> getAllSupportedSizeListString() {
        ArrayList<String> list = new ArrayList<String>();
        for (Camera.Size s : getAllSupportedPictureSize()) list.add(s.width + "x" + s.height);
        return list;
    }

    /** The largest preview size whose aspect ratio is closest to the picture size's. */
    public Camera.Size calculatePerfectSizeForPreview(Camera.Size picture, List<Camera.Size> previews) {
        if (previews == null || previews.isEmpty()) return picture;
        Camera.Size best = previews.get(0);
        float ratio = picture.width / (float) picture.height;
        for (Camera.Size s : previews) {
            float d = Math.abs(s.width / (float) s.height - ratio), bd = Math.abs(best.width / (float) best.height - ratio);
            if (d < bd - 0.01f || (Math.abs(d - bd) <= 0.01f && s.width * s.height > best.width * best.height)) best = s;
        }
        return best;
    }

    public Camera.Size getPictureSize() { Camera.Parameters p = getParams(); return p == null ? null : p.getPictureSize(); }

    public Camera.Size getPreviewSize() { Camera.Parameters p = getParams(); return p == null ? null : p.getPreviewSize(); }

    public synchronized void setPictureAndPreviewSize(Camera.Size picture, Camera.Size preview) {
        Camera.Parameters p = getParams();
        if (p == null) return;
        if (picture != null) p.setPictureSize(picture.width, picture.height);
        if (preview != null) p.setPreviewSize(preview.width, preview.height);
        mCamera.setParameters(p);
    }

    public synchronized boolean setFlashLightMode(String mode) {
        Camera.Parameters p = getParams();
        if (p == null || p.getSupportedFlashModes() == null || !p.getSupportedFlashModes().contains(mode)) return false;
        p.setFlashMode(mode);
        mCamera.setParameters(p);
        return true;
    }

    public synchronized void setFocusMode(String mode) {
        Camera.Parameters p = getParams();
        if (p == null) return;
        p.setFocusMode(mode);
        mCamera.setParameters(p);
    }

    /** x and y in 0..1 of the view; focuses on that area and reports through the callback. */
    public synchronized void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        Camera.Parameters p = getParams();
        if (p == null) return;
        if (p.getMaxNumFocusAreas() > 0) {
            // Maps 0..1 onto the driver's -1000..1000 area space: x 0.95 gives cx 900, so the
            // 200-wide square's right edge clips from 1000 to 1000.
            int cx = (int) (x * 2000 - 1000), cy = (int) (y * 2000 - 1000);
            android.graphics.Rect r = new android.graphics.Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                    Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            p.setFocusAreas(Collections.singletonList(new Camera.Area(r, 1000)));
            mCamera.setParameters(p);
        }
        mCamera.autoFocus(callback);
    }
}
