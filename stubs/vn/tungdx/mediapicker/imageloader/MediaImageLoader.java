// Stands in for vn.tungdx.mediapicker.imageloader.MediaImageLoader (the mediapicker library, not served).
package vn.tungdx.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {
	void displayImage(Uri uri, ImageView imageView);
}
