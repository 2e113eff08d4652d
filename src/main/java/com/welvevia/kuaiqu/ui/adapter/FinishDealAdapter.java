/*
 * Fills grid cells for image and video files and keeps a multi-selection that the user toggles by
 * tapping. convert sets the cell's thumbnail; for .mp4 files it uses an image in the video
 * directory named after the file without its extension. A tap adds or removes the file in
 * mSelectedImage, updates the overlay and passes the whole selection to SelectInterface, and a
 * long press goes to onLongClickItem. Matches use List.contains, so they rely on File.equals,
 * which compares paths.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.data.AllConstanceData;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.view.MyViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinishDealAdapter extends CommonAdapter<File> {
    /**
     * Selected files in tap order; getSelectImgsList hands out this same list, so callers see
     * later changes.
     */
    private List<File> mSelectedImage = new ArrayList<File>();
    private Context mContext;

    public FinishDealAdapter(Context context, List<File> infoList,
                                 int layoutId) {
        super(context, infoList, layoutId);
        mContext = context;

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<File> getSelectImgsList() {
        return mSelectedImage;
    }

    public void clearSelectedList() {
        mSelectedImage.clear();
    }

    /**
     * Copies the elements of ll in, so later changes to ll do not affect the selection.
     */
    public void setSelectedImgsList(List<File> ll) {
        mSelectedImage.clear();
        mSelectedImage.addAll(ll);
    }

    @Override
    public void convert(MyViewHolder helper, final File item, int pos) {

        // Resets the cell to a placeholder before the real image is set.
        helper.setImageResource(R.id.id_share_image, R.drawable.pictures_no);

        String path = item.getAbsolutePath();

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_share_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_share_select);
        TextView playbutton = (TextView) helper.getView(R.id.play_button);
        playbutton.setVisibility(View.GONE);
        helper.setImageByUrl(R.id.id_share_image,path);

        mSelect.setVisibility(View.INVISIBLE);
        String fileName = "";
        // Videos are recognised only by the lowercase .mp4 suffix; e.g. clip.mp4 gives fileName
        // "clip" and the thumbnail path "<video dir>/clip".
        if (path.endsWith(".mp4")) { // 是视频
            helper.setImageResource(R.id.id_share_image, R.drawable.video_no);
            playbutton.setVisibility(View.VISIBLE);
            fileName = item.getName().substring(0,item.getName().lastIndexOf("."));
            String imgPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)+"/"+fileName;
            helper.setImageByUrl(R.id.id_share_image,imgPath);
        }else{
            helper.setImageByUrl(R.id.id_share_image,path);

        }



        if (mSelectedImage.contains(item)) {

            mSelect.setVisibility(View.VISIBLE);
            mSelect.setBackgroundResource(R.drawable.pics_selected);

            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

        mImageView.setColorFilter(null);
        // Toggles the file's membership, then passes the same live list to the listener.
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelect.setVisibility(View.INVISIBLE);
                    mImageView.setColorFilter(null);

                } else {

                    mSelectedImage.add(item);
                    mSelect.setVisibility(View.VISIBLE);
                    mSelect.setBackgroundResource(R.drawable.pics_selected);

                    mImageView.setColorFilter(Color
                            .parseColor("#77000000"));

                }
                if (mSelectInterface != null) {

                    mSelectInterface.selectItem(mSelectedImage);

                }
            }
        });

        mImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (mSelectInterface != null) {
                    mSelectInterface.onLongClickItem(item);
                }
                // Returning true consumes the long press so it is not also handled as a tap.
                return true;
            }
        });

        if (mSelectedImage.contains(item)) {

            mSelect.setBackgroundResource(R.drawable.pics_selected);

            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    /**
     * Callbacks for selection changes and long presses; both are skipped while no listener is set.
     */
    public interface SelectInterface {

        void selectItem(List<File> list);

        void onLongClickItem(File item);

    }

    SelectInterface mSelectInterface = null;

    public void setSelectInterface(SelectInterface si) {

        mSelectInterface = si;

    }

}
