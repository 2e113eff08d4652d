// Stand-in for GPUImage plus's (org.wysaid) CameraRecordGLSurfaceView: records the preview into
// an MP4 file. The frames are the plain frames of CameraGLSurfaceView; ending a recording encodes
// them, one per 100 ms of recording time (at least 1 s), with Debian's ffmpeg.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private String mRecordFilename;
    private long mRecordStart;
    private int mRecordWidth, mRecordHeight;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initRecorder() {
        mRecordFilename = null;
    }

    public void presetRecordingSize(Camera.Size pictureSize, Camera.Size previewSize) {
        Camera.Size s = previewSize != null ? previewSize : pictureSize;
        mRecordWidth = s.width;
        mRecordHeight = s.height;
    }

    public synchronized boolean isRecording() { return mRecordFilename != null; }

    public synchronized void startRecording(String filename, StartRecordingCallback callback) {
        boolean ok = !isRecording() && filename != null && cameraInstance().isCameraOpened();
        if (ok) {
            mRecordFilename = filename;
            mRecordStart = SystemClock.elapsedRealtime();
        }
        if (callback != null) callback.startRecordingOver(ok);
    }

    public synchronized void endRecording(EndRecordingCallback callback) {
        if (isRecording()) {
            // Unlike the library's recorder, which keeps every frame for as long as recording
            // runs, this stub clamps the length. For example, 3.4 s gives 34 frames, which is 3.4
            // s at 10 fps. Under 1 s gives 10 frames, and beyond 60 s the count stays at 600, so a
            // file never runs past 60 s.
            int frames = (int) Math.max(10, Math.min(600, (SystemClock.elapsedRealtime() - mRecordStart) / 100));
            Camera.Size size = cameraInstance().getPreviewSize();
            int w = mRecordWidth > 0 ? mRecordWidth : size != null ? size.width : 640;
            int h = mRecordHeight > 0 ? mRecordHeight : size != null ? size.height : 480;
            encode(frame(w & ~1, h & ~1), frames, mRecordFilename);
            mRecordFilename = null;
        }
        if (callback != null) callback.endRecordingOK();
    }

    private static boolean encode(Bitmap frame, int frames, String filename) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteBuffer buf = ByteBuffer.allocate(w * h * 4);
        buf.asIntBuffer().put(pixels);
        File out = new File(filename);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try {
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "rawvideo", "-pix_fmt", "argb",
                    "-s", w + "x" + h, "-r", "10", "-i", "-", "-pix_fmt", "yuv420p", out.getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream os = p.getOutputStream()) {
                for (int i = 0; i < frames; i++) os.write(buf.array());
            }
            return p.waitFor() == 0 && out.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
