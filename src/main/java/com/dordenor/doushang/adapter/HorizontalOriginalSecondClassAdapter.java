/*
 * Lists GoodsClass names in an AdapterView, pairing each of the first six positions with a fixed
 * icon. getView inflates a row only when no reusable view is given and caches its title and image
 * in a ViewHolder kept in the view's tag. getItem and getItemId both return the position rather
 * than the GoodsClass.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.goods.GoodsClass;
import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;

public class HorizontalOriginalSecondClassAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private Bitmap iconBitmap;
    private ArrayList<GoodsClass> goodsClassList;
    /**
     * Icons are matched by list position, not by any field of GoodsClass.
     */
    protected int[] icon_arr = {R.drawable.jieri,R.drawable.tianqi,
            R.drawable.xinqing,R.drawable.shijian,R.drawable.didian,R.drawable.shij};

    public HorizontalOriginalSecondClassAdapter(Context context, ArrayList<GoodsClass> goodsClassList){
        mContext = context;
        this.goodsClassList = goodsClassList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return goodsClassList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, so callers must look up goodsClassList
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // A new row is inflated only when none is passed in for reuse; a reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_original_list_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.second_img);
            holder.mTitle = (TextView) convertView.findViewById(R.id.second_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(goodsClassList.get(position).getName());
        // Positions from 6 on get their background cleared, so they show no icon.
        if (position < icon_arr.length) {
            holder.mImage.setBackgroundResource(icon_arr[position]);
        } else {
            holder.mImage.setBackgroundResource(0);
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mTitle;
        private ImageView mImage;
    }

    /**
     * 获取本地图片缩略图
     */
    private Bitmap getPropThumnail(String path){

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                mContext.getResources().getDimensionPixelOffset(R.dimen.thumnail_default_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.thumnail_default_height));
        return  bitmap;
    }
}
