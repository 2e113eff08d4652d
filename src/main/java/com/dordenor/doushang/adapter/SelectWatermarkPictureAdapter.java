/*
 * Binds a grid of image files for picking a watermark picture, where an entry whose absolute path
 * is "/capture" is drawn as a capture tile instead of a picture. Each other row loads its picture
 * by path and, when that path is in the inherited mSelectedImage list, shows a selection badge and
 * a light overlay. getListData returns the same list passed to the constructor.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.ViewHolder;

import java.io.File;
import java.util.List;

public class SelectWatermarkPictureAdapter extends CommonAdapter<File> {

    private List<File> myDatas;

    public List<File> getListData() {
        return myDatas;
    }

    public SelectWatermarkPictureAdapter(Context context, List<File> datas, int layoutId) {
        super(context, datas, layoutId);
        this.myDatas= datas;
    }

    @Override
    public void convert(ViewHolder helper, File item, int position) {
        // The placeholder is set first so a recycled row starts from it before its path is
        // applied.
        helper.setImageResource(R.id.id_item_image, R.drawable.listview_item_down);

        String path = item.getAbsolutePath();
        ImageView mImageView = ((ImageView) helper.getView(R.id.id_item_image)); // 图片显示框

        ImageView mImageViewSelect = ((ImageView) helper.getView(R.id.id_item_select)); // 选中按钮框
        if (path.equals("/capture")) {
            helper.setImageResource(R.id.id_item_image, R.drawable.ic_capture);
            helper.getView(R.id.id_item_image).setTag("capture");

            // 设置图片的选中按钮默认不显示
            mImageViewSelect.setVisibility(View.INVISIBLE);

        } else {
            // Tag, badge visibility and colour filter are reset on every bind because rows are
            // reused, otherwise a former capture tile or selected row would keep its look.
            mImageView.setTag(null);
            helper.setImageByUrl(R.id.id_item_image, path);
            // 设置图片的选中按钮默认不显示
            mImageViewSelect.setVisibility(View.INVISIBLE);
            mImageView.setColorFilter(null);

            if (mSelectedImage.contains(path)) {// 图片的路径是否在已选中记录的数组中，如果有则是选中状态
                mImageViewSelect.setVisibility(View.VISIBLE);
                mImageViewSelect
                        .setBackgroundResource(R.drawable.pics_selected);// 设置图片显示的按钮状态
                mImageView.setColorFilter(Color.parseColor("#33FFFFFF")); // 设置照片的阴影
            }

        }

    }
}
