/*
 * Returns a new centre-cropped ImageView whose image the initialised Universal Image Loader
 * singleton fetches from url and sets later.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** 生成显示网络图片的 ImageView。 */
public class ViewFactory {
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
