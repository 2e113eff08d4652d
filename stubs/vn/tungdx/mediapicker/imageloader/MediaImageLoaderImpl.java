// Stands in for vn.tungdx.mediapicker.imageloader.MediaImageLoaderImpl (the mediapicker library,
// not served): decodes the image behind a Uri at about the view's size.
package vn.tungdx.mediapicker.imageloader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bounds, then decodes at the largest power-of-two sample keeping width at least the view's
 * or a third of the screen.
 */
public class MediaImageLoaderImpl implements MediaImageLoader {
	private final Context mContext;

	public MediaImageLoaderImpl(Context context) {
		mContext = context;
	}

	@Override
	public void displayImage(Uri uri, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return;
		}
		int target = Math.max(imageView.getWidth(), mContext.getResources().getDisplayMetrics().widthPixels / 3);
		while (options.outWidth / (options.inSampleSize * 2) >= target) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
