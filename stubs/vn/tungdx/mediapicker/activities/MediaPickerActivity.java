// Stands in for vn.tungdx.mediapicker.activities.MediaPickerActivity (the mediapicker library, not
// served): a grid of the device's photos or videos from MediaStore; the picked items come back as
// MediaItems under "extra_media_selected".
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
	public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
	public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";

	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final ArrayList<MediaItem> mSelected = new ArrayList<MediaItem>();
	private MediaOptions mOptions;

	public static void open(Activity activity, int requestCode, MediaOptions options) {
		Intent intent = new Intent(activity, MediaPickerActivity.class);
		intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
		activity.startActivityForResult(intent, requestCode);
	}

	public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
		return data == null ? null : data.<MediaItem>getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOptions = getIntent().getParcelableExtra(EXTRA_MEDIA_OPTIONS);
		if (mOptions == null) {
			mOptions = new MediaOptions.Builder().build();
		}
		Uri collection = mOptions.isSelectVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try (Cursor cursor = getContentResolver().query(collection, new String[] { MediaStore.MediaColumns.DATA },
				null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					mPaths.add(path);
				}
			}
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection();
			}
		});
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MediaPickerActivity.this);
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				view.setLayoutParams(new GridView.LayoutParams(size, size));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setImageBitmap(thumbnail(mPaths.get(position), size));
				view.setContentDescription(new File(mPaths.get(position)).getName());
				view.setColorFilter(indexOf(mPaths.get(position)) >= 0 ? Color.parseColor("#77000000") : Color.TRANSPARENT);
				return view;
			}
		});
		grid.setOnItemClickListener((parent, view, position, id) -> {
			String path = mPaths.get(position);
			int index = indexOf(path);
			if (index >= 0) {
				mSelected.remove(index);
			} else {
				mSelected.add(new MediaItem(mOptions.isSelectVideo() ? MediaItem.VIDEO : MediaItem.PHOTO, Uri.fromFile(new File(path))));
				if (!mOptions.canSelectMultiple()) {
					finishWithSelection();
					return;
				}
			}
			((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		});
		root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private int indexOf(String path) {
		for (int i = 0; i < mSelected.size(); i++) {
			if (path.equals(mSelected.get(i).getUriOrigin().getPath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each thumbnail is decoded on the main thread at every getView, with no cache, where the
	 * library loads thumbnails through its image loader off the main thread. For example, a
	 * 4000×3000 photo in a 360 px cell gets inSampleSize 3000/360 = 8 and decodes at 500×375.
	 */
	private Bitmap thumbnail(String path, int size) {
		if (mOptions.isSelectVideo()) {
			// the video's first frame, as the app's own screens read it
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				return retriever.getFrameAtTime();
			} catch (RuntimeException unreadable) {
				return null;
			}
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / Math.max(1, size));
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	private void finishWithSelection() {
		if (mSelected.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, mSelected));
		}
		finish();
	}
}
