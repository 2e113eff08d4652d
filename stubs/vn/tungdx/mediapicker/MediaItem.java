// Stands in for vn.tungdx.mediapicker.MediaItem (the mediapicker library, not served): one picked
// photo or video, by its original and, after a crop, its cropped Uri.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class MediaItem implements Parcelable {
	public static final int PHOTO = 1;
	public static final int VIDEO = 2;

	private final int mType;
	private final Uri mUriOrigin;
	private Uri mUriCropped;

	public MediaItem(int type, Uri uriOrigin) {
		mType = type;
		mUriOrigin = uriOrigin;
	}

	public Uri getUriOrigin() {
		return mUriOrigin;
	}

	public Uri getUriCropped() {
		return mUriCropped;
	}

	public void setUriCropped(Uri uriCropped) {
		mUriCropped = uriCropped;
	}

	/** File path of the original: the path of a file Uri, or the DATA column of a MediaStore Uri. */
	public String getPathOrigin(Context context) {
		if (mUriOrigin == null) {
			return null;
		}
		if ("content".equals(mUriOrigin.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(mUriOrigin,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			}
			return null;
		}
		return mUriOrigin.getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mType);
		dest.writeParcelable(mUriOrigin, flags);
		dest.writeParcelable(mUriCropped, flags);
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			MediaItem item = new MediaItem(in.readInt(), in.readParcelable(Uri.class.getClassLoader()));
			item.mUriCropped = in.readParcelable(Uri.class.getClassLoader());
			return item;
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};
}
