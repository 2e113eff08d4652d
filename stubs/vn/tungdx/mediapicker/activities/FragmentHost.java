// Stands in for vn.tungdx.mediapicker.activities.FragmentHost (the mediapicker library, not served).
package vn.tungdx.mediapicker.activities;

import vn.tungdx.mediapicker.imageloader.MediaImageLoader;

public interface FragmentHost {
	MediaImageLoader getImageLoader();
}
