/*
 * Builds the folder list inside the given content view and reports taps through mImageDirSelected,
 * which is read at tap time and so may be set after construction. The popup does not dismiss
 * itself after a selection.
 */
package com.dordenor.doushang.ui.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.MyAbstractAdapter;
import com.dordenor.doushang.data.ImageFloder;

import java.util.List;

/**
 * Popup listing the image folders (name, newest image, count); tapping a row hands that folder to
 * the OnImageDirSelected listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {
	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View convertView) {
		// The last argument makes the popup focusable.
		super(convertView, width, height, true);
		// A background set together with outside touch lets a tap outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new MyAbstractAdapter<ImageFloder>(convertView.getContext(), datas, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item, int pos) {
				helper.setText(R.id.id_dir_item_name, item.getName());
				// The placeholder is set first so that a row whose folder has no first image path
				// does not keep an image set earlier.
				helper.setImageResource(R.id.id_dir_item_image, R.drawable.pictures_no);
				if (item.getFirstImagePath() != null) {
					helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				}
				helper.setText(R.id.id_dir_item_count, item.getCount() + "张");
			}
		});
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					// Positions index the same list that was handed to the adapter.
					mImageDirSelected.selected(datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		mImageDirSelected = imageDirSelected;
	}
}
