// Stand-in for GPUImage plus's (org.wysaid) face tracker: the tracking module is native and not
// built in here, so createFaceTracker() answers null, as the library does without it.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class CGEFaceTracker {
    public static class FaceResultSimple {
        public PointF leftEyePos = new PointF(), rightEyepos = new PointF(), nosePos = new PointF(),
                mouthPos = new PointF(), jawPos = new PointF();
    }

    public static CGEFaceTracker createFaceTracker() { return null; }

    public FaceResultSimple detectFaceWithSimpleResult(Bitmap bmp, boolean drawFeature) { return null; }

    public void release() {}
}
