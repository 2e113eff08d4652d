/*
 * Binds image files into grid items with multi-select by absolute path. A File whose path is
 * "/capture" becomes a camera tile instead of a selectable image. Each bind first resets the
 * item's views and then applies this file's state. A click toggles the path in mSelectedImage and
 * reports the new count. A click on the camera tile only dims it and calls onCameraEnter.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ViewHolder;
import com.dordenor.doushang.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonAdapter<T extends File> extends MyAbstractAdapter<T>
{
	/**
	 * Holds absolute path strings in the order they were tapped; contains and remove compare the
	 * strings by equality.
	 */
	protected ArrayList<String> mSelectedImage = new ArrayList<String>();

	public interface AdapterItemListener{
		public void onAdapterItemClick(int size);
		public void onCameraEnter();
	}
	
	public AdapterItemListener getAdapterItemListener() {
		return adapterItemListener;
	}


	public void setAdapterItemListener(AdapterItemListener adapterItemListener) {
		this.adapterItemListener = adapterItemListener;
	}


	AdapterItemListener adapterItemListener;
	
	public ArrayList<String> getSelectArrayList() {
		return mSelectedImage;
	}

	/**
	 * Stores the caller's list by reference, so later taps also change that list.
	 */
	public void setSelectArrayList(ArrayList<String> arrayList) {
		mSelectedImage = arrayList;
	}

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, T item,int pos)
	{
		// Defaults are applied before the item's own state, so no image, mark or filter left from
		// an earlier bind of the same views remains.
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		final String dir=item.getAbsolutePath();
		
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		final TextView takePhotoButton = helper.getView(R.id.take_photo_button);
		ImageUtil.setViewBackground(mContext,mImageView,R.drawable.pictures_no);
		// Only a path exactly equal to "/capture" marks the camera tile, which shows the
		// take-photo label and never a select mark.
		if(dir.equals("/capture")){
			helper.setImageResource(R.id.id_item_image, R.drawable.ic_capture);
			mImageView.setTag("capture");
			mSelect.setVisibility(View.INVISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			mImageView.setColorFilter(null);
		}else{
			helper.setImageByUrl(R.id.id_item_image, dir);
			mSelect.setVisibility(View.INVISIBLE);
			takePhotoButton.setVisibility(View.GONE);
			mImageView.setColorFilter(null);
			// A selected path shows the select mark and a semi-transparent black filter that dims
			// the image.
			if (mSelectedImage.contains(dir)) {
				mSelect.setVisibility(View.VISIBLE);
				mSelect.setBackgroundResource(R.drawable.pics_selected);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
       
		mImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				if (dir.equals("/capture")) {
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					adapterItemListener.onCameraEnter();
				} else {
					// Toggle example: two paths are selected and a third is tapped, so it is added
					// and the listener receives 3.
					if (mSelectedImage.contains(dir)) {
						mSelectedImage.remove(dir);
						mSelect.setVisibility(View.INVISIBLE);
						mImageView.setColorFilter(null);
					} else {
						mSelectedImage.add(dir);
						mSelect.setVisibility(View.VISIBLE);
						mSelect.setBackgroundResource(R.drawable.pics_selected);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
					if(adapterItemListener!=null){
						adapterItemListener.onAdapterItemClick(mSelectedImage.size());
					}
				}
			}
		});

		if (mSelectedImage.contains(dir))
		{
			mSelect.setBackgroundResource(R.drawable.pics_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
