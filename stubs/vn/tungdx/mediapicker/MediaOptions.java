// Stands in for vn.tungdx.mediapicker.MediaOptions (the mediapicker library, not served): what the
// picker lists (photos or videos), whether several may be picked, and whether a photo is cropped.
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaOptions implements Parcelable {
	private boolean mSelectVideo;
	private boolean mCanSelectMulti = true;
	private boolean mIsCropped;
	private boolean mFixAspectRatio = true;

	public boolean isSelectVideo() {
		return mSelectVideo;
	}

	public boolean canSelectMultiple() {
		return mCanSelectMulti;
	}

	public boolean isFixAspectRatio() {
		return mFixAspectRatio;
	}

	public static class Builder {
		private final MediaOptions mOptions = new MediaOptions();

		public Builder selectVideo() {
			mOptions.mSelectVideo = true;
			return this;
		}

		/**
		 * One flag serves both photos and videos here, where the library's builder keeps a
		 * separate multi-select setting for each.
		 */
		public Builder canSelectMultiVideo(boolean multi) {
			mOptions.mCanSelectMulti = multi;
			return this;
		}

		public Builder setIsCropped(boolean cropped) {
			mOptions.mIsCropped = cropped;
			return this;
		}

		public Builder setFixAspectRatio(boolean fix) {
			mOptions.mFixAspectRatio = fix;
			return this;
		}

		public MediaOptions build() {
			return mOptions;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(new boolean[] { mSelectVideo, mCanSelectMulti, mIsCropped, mFixAspectRatio });
	}

	public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
		@Override
		public MediaOptions createFromParcel(Parcel in) {
			boolean[] values = new boolean[4];
			in.readBooleanArray(values);
			MediaOptions options = new MediaOptions();
			options.mSelectVideo = values[0];
			options.mCanSelectMulti = values[1];
			options.mIsCropped = values[2];
			options.mFixAspectRatio = values[3];
			return options;
		}

		@Override
		public MediaOptions[] newArray(int size) {
			return new MediaOptions[size];
		}
	};
}
