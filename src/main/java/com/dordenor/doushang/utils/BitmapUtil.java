package com.dordenor.doushang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decoding images at a bounded size, and the blurred preview background. */
public class BitmapUtil {
	private static final int MAX_PREVIEW_SIDE = 1280;

	/** Decodes an image file for preview, downsampled by the largest power of two that keeps both sides at least 1280 px. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap = decodeThumbnail(path, MAX_PREVIEW_SIDE, MAX_PREVIEW_SIDE);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		return bitmap;
	}

	/** Decodes a file with the largest power-of-two sample size keeping both sides at least reqWidth/reqHeight; null when unreadable. */
	public static Bitmap decodeThumbnail(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapDecodeStreamFromId(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A blurred copy of the image's centre, cropped to the width:height ratio and scaled to that size. */
	public static Bitmap blur(Context context, Bitmap src, int width, int height) {
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		int cw = src.getWidth(), ch = src.getHeight();
		if ((long) cw * height > (long) ch * width) {
			cw = Math.max(1, ch * width / height);
		} else {
			ch = Math.max(1, cw * height / width);
		}
		Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
		int sw = Math.max(1, width / 16), sh = Math.max(1, height / 16);
		Bitmap small = Bitmap.createScaledBitmap(crop, sw, sh, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[sw * sh];
		small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
		for (int pass = 0; pass < 3; pass++) {
			pixels = boxBlur(pixels, sw, sh, 2);
		}
		small.setPixels(pixels, 0, sw, 0, 0, sw, sh);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}

	private static int[] boxBlur(int[] in, int w, int h, int r) {
		int[] out = new int[in.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int dy = -r; dy <= r; dy++) {
					int yy = Math.min(h - 1, Math.max(0, y + dy));
					for (int dx = -r; dx <= r; dx++) {
						int p = in[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
						a += p >>> 24;
						red += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
						n++;
					}
				}
				out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
