// Stand-in for GPUImage plus's (org.wysaid) ImageGLSurfaceView: shows a bitmap in the chosen
// display mode. The GL filter renderer does not run here: filters and intensity are only kept,
// and the result bitmap is a copy of the image.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ImageGLSurfaceView extends SurfaceView {
    public enum DisplayMode { DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FILL, DISPLAY_ASPECT_FIT }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    private Bitmap mImage;
    private String mFilterConfig;
    private float mFilterIntensity = 1.0f;
    private DisplayMode mDisplayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    private OnSurfaceCreatedCallback mSurfaceCreatedCallback;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) { mSurfaceCreatedCallback = callback; }

    public void setImageBitmap(Bitmap bmp) {
        mImage = bmp;
        invalidate();
    }

    public void setFilterWithConfig(String config) { mFilterConfig = config; }

    public void setFilterIntensity(float intensity) { mFilterIntensity = intensity; }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(mImage == null ? null : mImage.copy(Bitmap.Config.ARGB_8888, true));
    }

    /** The surface is made again on each resume, so the callback runs once per resume. */
    public void onResume() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceCreatedCallback != null) mSurfaceCreatedCallback.surfaceCreated();
            }
        });
    }

    public void onPause() {}

    public void release() {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null || mImage.isRecycled() || getWidth() == 0 || getHeight() == 0) return;
        float sx = getWidth() / (float) mImage.getWidth(), sy = getHeight() / (float) mImage.getHeight();
        if (mDisplayMode != DisplayMode.DISPLAY_SCALE_TO_FILL) {
            sx = sy = mDisplayMode == DisplayMode.DISPLAY_ASPECT_FIT ? Math.min(sx, sy) : Math.max(sx, sy);
        }
        float w = mImage.getWidth() * sx, h = mImage.getHeight() * sy;
        float l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
        canvas.drawBitmap(mImage, null, new RectF(l, t, l + w, t + h), null);
    }
}
