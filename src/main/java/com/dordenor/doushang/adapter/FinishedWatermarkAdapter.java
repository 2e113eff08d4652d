/*
 * Binds finished watermark output files into grid items and tracks which File objects the user has
 * selected. For an .mp4 file it shows a play button and loads the image whose name is the video's
 * base name from the video folder; any other file loads from its own path. The adapter keeps its
 * own list of selected Files, separate from the parent's path list. A click toggles the file in
 * that list and passes the whole list to SelectInterface. A long click passes just that file.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishedWatermarkAdapter extends CommonAdapter<File>
{

	/**
	 * Hides the parent's path list; every method in this class reads and writes this list of File
	 * objects instead.
	 */
	private List<File> mSelectedImage = new ArrayList<File>();
	MediaMetadataRetriever mMediaMetadataRetriever;
    private Context mContext;
	
	SelectInterface mSelectInterface = null;
    
	public FinishedWatermarkAdapter(Context context, List<File> mDatas,
			int itemLayoutId)
	{
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	public List<File> getSelectImgsList() {
		return mSelectedImage;
	}

	public void clearSelectedList() {
		mSelectedImage.clear();
	}
	
	/**
	 * Copies the elements, so later changes to the argument do not affect this list.
	 */
	public void setSelectedImgsList(List<File> selectedImgslist) {
		mSelectedImage.clear();
		mSelectedImage.addAll(selectedImgslist);
	}
	
	@Override
	public void convert(ViewHolder helper,final File item,int pos)
	{
		helper.setImageResource(R.id.id_share_image, R.drawable.pictures_no);
		final String dir=item.getAbsolutePath();
		
		final ImageView mImageView = helper.getView(R.id.id_share_image);
		final ImageView mSelect = helper.getView(R.id.id_share_select);
		
		final TextView playButton=helper.getView(R.id.play_button);
		playButton.setVisibility(View.GONE);
		if(dir.endsWith(".mp4")){//视频
			helper.setImageResource(R.id.id_share_image, R.drawable.video_no);
			playButton.setVisibility(View.VISIBLE);
			
			// Drops the extension: "clip.mp4" becomes "clip", loaded from the VideoPathName folder
			// as ".../clip". The endsWith check guarantees a dot exists.
			final String imgName=item.getName().substring(0, item.getName().lastIndexOf("."));
			
			helper.setImageByUrl(R.id.id_share_image, AllConstanceData.getNamePath(AllConstanceData.VideoPathName)+"/"+imgName);
		
		}else{
			helper.setImageByUrl(R.id.id_share_image, dir);
		}
		
		
		mSelect.setVisibility(View.INVISIBLE);
		if (mSelectedImage.contains(item)) {
			mSelect.setVisibility(View.VISIBLE);
			mSelect.setBackgroundResource(R.drawable.pics_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// File.equals compares paths, so a different File object with the same path counts
				// as selected.
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					mSelect.setVisibility(View.INVISIBLE);
					mImageView.setColorFilter(null);
				} else {
					mSelectedImage.add(item);
					mSelect.setVisibility(View.VISIBLE);
					mSelect.setBackgroundResource(R.drawable.pics_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}
				if(mSelectInterface!=null){
					// Passes the live selection list, not a copy.
					mSelectInterface.selectItem(mSelectedImage);
				}
			}
		});
		
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(mSelectInterface!=null){
					mSelectInterface.onLongClickItem(item);
				}
				// Returning true consumes the long press.
				return true;
			}
		});

		if (mSelectedImage.contains(item))
		{
			mSelect.setBackgroundResource(R.drawable.pics_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}
	
	
	public void setSelectInterface(SelectInterface selectInterface) {
		mSelectInterface = selectInterface;
	}
	
	public interface SelectInterface{
		void selectItem(List<File> selectedFiles);
		void onLongClickItem(File fileItem);
	}
}
