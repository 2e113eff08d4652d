/*
 * Opens image pickers: either the media picker library with options built here, or the app's own
 * photo screen, each under the caller's request code.
 */
package com.dordenor.doushang.template.utils;

import android.app.Activity;

import com.dordenor.doushang.template.ShowPhotoActivity;

import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ImagePickHelper {
    public static MediaOptions buildOptions(boolean isCropped) {
        MediaOptions.Builder builder = new MediaOptions.Builder();
        // Cropping is set only when asked for; the aspect ratio is left free in both branches.
        return isCropped ? builder.setIsCropped(true).setFixAspectRatio(false)
                .build() : builder.setFixAspectRatio(false).build();
    }

    public static void doPickImage(Activity ctx, int requestCode,
                                   boolean isCropped) {
        MediaPickerActivity.open(ctx, requestCode, buildOptions(isCropped));
    }

    public static void doPickImageCustom(Activity ctx, int requestCode) {
        ActivityHelper.startActivityForResult(ctx, ShowPhotoActivity.class, requestCode);
    }
}
