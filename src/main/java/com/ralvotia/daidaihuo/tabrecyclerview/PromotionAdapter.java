/*
 * Binds a list of Promotion items to cards that show title, selling price, struck-through original
 * price, platform or shop name, sales count and a thumbnail. onCreateViewHolder inflates a card
 * and hands it the two listeners currently stored on the adapter. onBindViewHolder fills the card
 * from the entry at its position through small formatting helpers. Clicks and long clicks go from
 * the holder to those listeners along with the whole data list.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.R;
import com.ralvotia.daidaihuo.model.Promotion;
import com.dordenor.douka.utils.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 描述：双列表采用RecyclerView替换gridview实例
 */
public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {
    //数据
    public ArrayList<Promotion> datas = null;
    /**
     * Each holder copies these listeners when it is created, so they must be set before the
     * RecyclerView creates holders; holders made earlier keep whatever value was set then,
     * possibly null.
     */
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;
    //颜色数据
    public String colorStr[] = {"#ff0000", "#ffff00", "#0000ff"};
    /**
     * Stays null until the first onCreateViewHolder call.
     */
    public Context mContext;

    public PromotionAdapter(ArrayList<Promotion> datas) {
        // Keeps the caller's list reference; null is allowed and makes getItemCount report 0.
        this.datas = datas;
    }


    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //定义ItemView布局
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // passed only so the layout params from the XML are applied.
        View inflater = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.promotion_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflater, mItemClickListener, mItemLongClickListener);
        return viewHolder;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * The timestamp is in seconds, so it is scaled to milliseconds before formatting as
     * year-month-day in the default time zone; a non-numeric string throws NumberFormatException.
     */
    private String changeTime(String timeStamp) {
        Date date = new Date(Long.valueOf(timeStamp) * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    @Override
    public void onBindViewHolder(PromotionAdapter.ViewHolder holder, int position) {
        // A null entry skips binding entirely, so a recycled holder keeps the texts and image of
        // the item it showed before.
        if (datas.get(position) != null) {
            //标题
            holder.mPromotionTitleTextView.setText(datas.get(position).getTitle());
            //价格
            holder.mPromotionPriceTextView.setText(datas.get(position).getSellingPrice());
            //平台及店铺
            holder.mPromotionPlatformTextView.setText(getShopName(datas.get(position)));
            //销量
            holder.mPromotionSellingTextView.setText(getDianzanWan(datas.get(position).getSalesNum()));
            //设置原价，并存在划线
            holder.mPromotionOriginalPriceTextView.setText(datas.get(position).getOriginalPrice());
            //设置缩略图
            holder.mThumbImageView.setTag("" + position);
            // The image view was tagged with this position just above, so every rebinding
            // overwrites the tag before the load starts.
            ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(datas.get(position).getImg(), holder.mThumbImageView);

        }
    }

    /**
     * A detail URL containing "taobao" yields the fixed platform label; otherwise, or when the URL
     * is null, the item's own shop name is used. A null item gives "".
     */
    private String getShopName(Promotion good) {
        String shopName = "";
        if (good != null) {
            if (good.getShopDetailUrl() != null) {//详情页href不为NULL，判断是否为taobao.com
                if (good.getShopDetailUrl().contains("taobao")) {
                    shopName += "淘宝";
                } else {
                    shopName = good.getShopName();
                }
            } else {//详情页为NULL，直接使用店铺名
                shopName = good.getShopName();
            }
        } else {
            shopName = "";
        }
        return shopName;
    }

    /**
     * Counts above 10000 are divided by 10000 and shown with one decimal plus 万, e.g. 123456 →
     * 12.3456 → "12.3万"; exactly 10000 is returned unchanged. A non-numeric string throws
     * NumberFormatException.
     */
    private String getDianzanWan(String appreciateNum) {
        long dianzanNum = Long.parseLong(appreciateNum);
        if (dianzanNum > 10000) {
            float dianzan = (float) (dianzanNum / 10000.0);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String str = decimalFormat.format(dianzan);
            return str + "万";
        } else {
            return appreciateNum;
        }
    }

    /**
     * Longer strings are cut two digits after the dot, e.g. "12.34567" → indexOf 2 → substring(0,
     * 5) → "12.34"; short strings pass through, with the literal "null" mapped to "0".
     */
    private String getCpiShow(String commissionIntegral) {
        if (commissionIntegral.length() > 5) {
            return commissionIntegral.substring(0, commissionIntegral.indexOf(".") + 3);
        } else {
            return "null".equals(commissionIntegral) ? "0" : commissionIntegral;
        }
    }

    /**
     * 删除最后一个抖音二字及其之前的内容
     */
    private String dealDouyinName(String authorName) {
        // Keeps only the text after the last occurrence, e.g. "ABC抖音XYZ" → lastIndexOf 3 →
        // substring(5) → "XYZ".
        if (authorName.contains("抖音")) {
            int lastNum = authorName.lastIndexOf("抖音");
            return authorName.substring(lastNum + 2);
        }
        return authorName;
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }


    //自定义ViewHolder，内部类
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        //控件
        public TextView mPromotionOriginalPriceTextView;
        public TextView mPromotionPlatformTextView;
        public TextView mPromotionSellingTextView;
        public TextView mPromotionPriceTextView;
        public TextView mPromotionTitleTextView;
        public ImageView mThumbImageView;


        public ViewHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
            super(itemView);
            //实例化展示View控件
            mPromotionTitleTextView =  itemView.findViewById(R.id.goods_title);
            mPromotionPriceTextView = itemView.findViewById(R.id.good_price);
            mPromotionOriginalPriceTextView = itemView.findViewById(R.id.promotion_original_price);
            // setFlags replaces all paint flags, so anti-aliasing is set again here alongside the
            // strike-through.
            mPromotionOriginalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
            mPromotionPlatformTextView = itemView.findViewById(R.id.good_platform);
            mPromotionSellingTextView = itemView.findViewById(R.id.good_selling);
            mThumbImageView = itemView.findViewById(R.id.good_thumb);
            //初始化监听器
            mListener = listener;
            mLongClickListener = longClickListener;
            //设置监听器
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The listener gets the full list and the holder's current position, so it indexes
                // the list itself.
                mListener.onItemClickGood(view, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClickGood(v, getPosition(), datas);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }

    }

    /**
     * Receivers are given the adapter's live list, not a copy of the clicked item.
     */
    public interface MyItemClickListener {
        public void onItemClickGood(View view, int postion, ArrayList<Promotion> values);
    }

    public interface MyItemLongClickListener {
        public void onItemLongClickGood(View view, int postion, ArrayList<Promotion> values);
    }

}
