/*
 * Binds a list of Good records to RecyclerView rows inflated from good_item, showing title,
 * selling price, a struck-through original price, a shop label, a sales count shortened with the 万
 * suffix, and a thumbnail requested through ImageLoader. The setters store click and long-click
 * listeners on the adapter, and onCreateViewHolder copies the current ones into each new
 * ViewHolder. Each holder reports its position together with the adapter's whole list. The list
 * passed to the constructor is kept in datas and read on every bind and item count.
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
import com.ralvotia.daidaihuo.model.Good;
import com.dordenor.douka.utils.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Holders read these fields only when they are constructed, so the listeners should be set
     * before rows are created; holders built earlier keep whatever value was here then, possibly
     * null.
     */
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;

    /**
     * The caller's list object itself, so changes to it show on the next bind; getItemCount
     * reports null as zero items.
     */
    public ArrayList<Good> datas = null;
    public String[] colorStr = {"#ff0000", "#ffff00", "#0000ff"};

    public GoodAdapter(ArrayList<Good> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.good_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view,mItemClickListener,mItemLongClickListener);
        return viewHolder;
    }

    /**
     * 设置回调监听
     *
     * @param listener
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * 内部类，绑定控件
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView mGoodTitleTextView;
        public TextView mGoodPriceTextView;
        public TextView mGoodOriginalPriceTextView;
        public TextView mGoodPlatformTextView;
        public TextView mGoodSellingTextView;
        public ImageView mThumbImageView;

        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View v, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
            super(v);

            mGoodTitleTextView = v.findViewById(R.id.goods_title);
            mGoodPriceTextView = v.findViewById(R.id.good_price);
            mGoodOriginalPriceTextView = v.findViewById(R.id.good_original_price);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing,
            // so the original price is drawn crossed out; it is set once per holder, not on each
            // bind.
            mGoodOriginalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mGoodPlatformTextView = v.findViewById(R.id.good_platform);
            mGoodSellingTextView = v.findViewById(R.id.good_selling);
            mThumbImageView = v.findViewById(R.id.good_thumb);
            mListener = listener;
            mLongClickListener = longClickListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Sends the holder's current position and the full list so the listener looks the
                // item up itself; nothing happens when no listener was set.
                mListener.onItemClick(v, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition(), datas);
            }
            // Returning true consumes the long press even without a listener, so onClick does not
            // also fire for it.
            return true;
        }
    }

    /**
     * 数据源和item视图绑定
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the holder's views untouched, so they keep what they showed when
        // last bound.
        if (datas.get(position) != null) {
            holder.mGoodTitleTextView.setText(datas.get(position).getTitle());
            holder.mGoodPriceTextView.setText(datas.get(position).getSellingPrice());
            holder.mGoodOriginalPriceTextView.setText(datas.get(position).getOriginalPrice());
            holder.mGoodPlatformTextView.setText(getShopName(datas.get(position)));
            holder.mGoodSellingTextView.setText(getDianzanWan(datas.get(position).getSalesNum()));
            // Records the bound position on the image view as a String before the image request is
            // made.
            holder.mThumbImageView.setTag("" + position);
            String url = datas.get(position).getImg();
            ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, holder.mThumbImageView);
        }
    }

    private void loadImageAll(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, view);
            }
        }).start();
    }

    /**
     * Returns an empty string for a null good; if the shop URL contains the checked substring, a
     * fixed label is used, otherwise the good's own shop name, which may itself be null.
     */
    private String getShopName(Good mGood) {
        String shopName = "";

        if (mGood != null) {
            if (mGood.getShopDetailUrl() != null) {
                if (mGood.getShopDetailUrl().contains("taobao")) {
                    shopName = "淘宝";
                } else {
                    shopName = mGood.getShopName();
                }
            } else {
                shopName = mGood.getShopName();
            }
        }

        return shopName;
    }

    private String getDianzanWan(String oldNum) {
        String newNum = oldNum;

        // Null or non-integer text makes Long.parseLong throw NumberFormatException. Example:
        // "12345" is above 10000, so 12345 / 10000.0 = 1.2345 is formatted with one decimal as
        // "1.2" plus 万; "10000" is returned unchanged because the test is strict.
        long tempNum = Long.parseLong(oldNum);

        if (tempNum > 10000) {
            DecimalFormat df = new DecimalFormat("0.0");
            newNum = df.format(((float) (tempNum / 10000.0))) + "万";
        }

        return newNum;
    }

    /**
     * 获取数据的数量
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        if(datas == null){
            return 0;
        }
        return datas.size();
    }

    /**
     * 自定义的Item点击和长按事件监听接口
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position, ArrayList<Good> datas);
    }

    public interface MyItemLongClickListener {
        void onItemLongClick(View view, int position, ArrayList<Good> datas);
    }

    private String changeTime(String time) {
        String newTimeStr = "";
        // The input is seconds since the epoch; multiplying by 1000 gives the milliseconds Date
        // expects, and the result is formatted as year-month-day in the default time zone.
        Date newTime = new Date(Long.valueOf(time) * 1000);
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        newTimeStr = newFormat.format(newTime);

        return newTimeStr;
    }

    private String getCpiShow(String oldCpi) {
        String showCpi = "";
        // Longer inputs are cut two characters past the first dot, e.g. "12.3456" has its dot at
        // index 2 and becomes "12.34"; shorter ones are kept, except the literal "null", which
        // becomes "0".
        if (oldCpi.length() > 5) {
            showCpi = oldCpi.substring(0, oldCpi.indexOf(".") + 3);
        } else {
            if ("null".equals(oldCpi)) {
                oldCpi = "0";
            }
            showCpi = oldCpi;
        }
        return showCpi;
    }

    private String dealDouyinName(String name) {
        String newName = name;

        if (name.contains("抖音")) {
            // Keeps only the text after the last occurrence of the two-character marker; the + 2
            // skips the marker itself, so "ab" + marker + "cd" yields "cd".
            newName = name.substring(name.lastIndexOf("抖音") + 2);
        }

        return newName;
    }
}
