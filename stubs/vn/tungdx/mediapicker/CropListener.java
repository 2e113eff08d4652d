// Stands in for vn.tungdx.mediapicker.CropListener (the mediapicker library, not served).
package vn.tungdx.mediapicker;

public interface CropListener {
	void onSuccess(MediaItem mediaItem);
}
