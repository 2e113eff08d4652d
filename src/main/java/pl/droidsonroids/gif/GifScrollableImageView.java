package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the watermark views: a GifImageView whose image is positioned by its image matrix;
 * touches the subclass does not take fall to the ImageView.
 */
public class GifScrollableImageView extends GifImageView {
	public GifScrollableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
