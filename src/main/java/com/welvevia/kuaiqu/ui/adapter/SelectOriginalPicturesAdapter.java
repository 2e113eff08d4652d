/*
 * Binds each File in a photo-picking grid. An item whose path is exactly "capture" shows the
 * camera drawable and a take-photo label, and its taps go to onCameraEnter. Any other item loads a
 * thumbnail from its absolute path and toggles that path in the shared selection. After each
 * toggle the check mark and dark overlay change in place, and the listener receives the new
 * selection count.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.view.MyViewHolder;

import java.io.File;
import java.util.List;

/**
 * 选图网格：名为 capture 的占位项是拍照入口，其余图片点一下选中或取消
 */
public class SelectOriginalPicturesAdapter extends CommonAdapter<File> {

	public SelectOriginalPicturesAdapter(Context context, List<File> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(MyViewHolder helper, File item, int pos) {
		// The test uses getPath, so the placeholder must be built as new File("capture") exactly;
		// a longer path ending in that name does not match.
		final boolean capture = item.getPath().equals("capture");
		final String path = item.getAbsolutePath();
		final ImageView image = helper.getView(R.id.id_item_image);
		final ImageView select = helper.getView(R.id.id_item_select);
		TextView takePhoto = helper.getView(R.id.take_photo_button);
		// The placeholder drawable is set first, so a recycled row never keeps the previous item's
		// picture if the thumbnail cannot be decoded.
		helper.setImageResource(R.id.id_item_image, capture ? R.drawable.ic_capture : R.drawable.pictures_no);
		takePhoto.setVisibility(capture ? View.VISIBLE : View.GONE);
		if (!capture) {
			helper.setImageByUrl(R.id.id_item_image, path);
		}
		// Rows are recycled, so the mark and overlay are reset from the selection on every bind,
		// not only on click.
		boolean selected = !capture && mSelectedImage.contains(path);
		select.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		select.setBackgroundResource(R.drawable.pics_selected);
		image.setColorFilter(selected ? Color.parseColor("#77000000") : 0);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (capture) {
					if (adapterItemListener != null) {
						adapterItemListener.onCameraEnter();
					}
					return;
				}
				// remove returns true when the path was present, so its negation is the new state.
				// A selected path is removed and an unselected one is appended once, so this
				// toggle never creates duplicates.
				boolean nowSelected = !mSelectedImage.remove(path);
				if (nowSelected) {
					mSelectedImage.add(path);
				}
				select.setVisibility(nowSelected ? View.VISIBLE : View.INVISIBLE);
				image.setColorFilter(nowSelected ? Color.parseColor("#77000000") : 0);
				if (adapterItemListener != null) {
					adapterItemListener.onAdapterItemClick(mSelectedImage.size());
				}
			}
		});
	}
}
