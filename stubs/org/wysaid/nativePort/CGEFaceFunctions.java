// Stand-in for GPUImage plus's (org.wysaid) face functions: blending is native GL work that does
// not run here, so it gives no result (null).
package org.wysaid.nativePort;

import android.graphics.Bitmap;

import org.wysaid.common.SharedContext;

public class CGEFaceFunctions {
    public static class FaceFeature {
    }

    public static Bitmap blendFaceWidthFeatures(Bitmap srcImage, FaceFeature srcFeature, Bitmap dstImage,
            FaceFeature dstFeature, SharedContext context) {
        return null;
    }
}
