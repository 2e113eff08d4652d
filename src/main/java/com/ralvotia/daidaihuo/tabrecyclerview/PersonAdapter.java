/*
 * Binds Person records to rows inflated from person_item, showing the nickname with everything
 * through a marker removed, the city, a like count, video and goods counts, a formatted cpi value
 * and a circular avatar requested through ImageLoader. The setters store listeners on the adapter,
 * and onCreateViewHolder copies the current ones into each new holder. Holders then call back with
 * their position and the whole datas list. Numeric fields arrive as strings. getDianzanWan and
 * getCpiShow return a null input unchanged.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.R;
import com.ralvotia.daidaihuo.model.Person;
import com.dordenor.douka.utils.ImageLoader;
import com.dordenor.doushang.ui.view.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Copied into each holder at creation time only, so a listener set after rows exist does not
     * reach those rows.
     */
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;

    public ArrayList<Person> datas = null;
    public String[] colorStr = {"#ff0000", "#ffff00", "#0000ff"};

    public PersonAdapter(ArrayList<Person> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_item, parent, false);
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

    private String changeTime(String time) {
        String newTimeStr = "";
        // Treats the input as epoch seconds; the factor 1000 converts to milliseconds, and the
        // result is shown as year-month-day in the default time zone.
        Date newTime = new Date(Long.valueOf(time) * 1000);
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
        newTimeStr = newFormat.format(newTime);

        return newTimeStr;
    }

    /**
     * 内部类，绑定控件
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView mNickNameTextView;
        public TextView mFansTextView;
        public TextView mVideosTextView;
        public TextView mDianZanTextView;
        public TextView mGoodsTextView;
        public TextView mCpiTextView;
        public CircleImageView mThumbImageView;

        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View v, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
            super(v);

            mNickNameTextView = v.findViewById(R.id.nickname);
            mFansTextView = v.findViewById(R.id.fans);
            mVideosTextView = v.findViewById(R.id.videos);
            mDianZanTextView = v.findViewById(R.id.dianzan);
            mGoodsTextView = v.findViewById(R.id.goods);
            mCpiTextView = v.findViewById(R.id.cpi);
            mThumbImageView = v.findViewById(R.id.thumb);
            mListener = listener;
            mLongClickListener = longClickListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the holder's current position with the full list; skipped when no
                // listener was given.
                mListener.onItemClick(v, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition(), datas);
            }
            // Consuming the long press keeps onClick from also firing for it.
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
        // dealDouyinName calls contains on the nickname, so the nickname must not be null.
        holder.mNickNameTextView.setText(dealDouyinName(datas.get(position).getNickName()));
        // The view held in mFansTextView receives the city text, not a fan count.
        holder.mFansTextView.setText(getCityDeal(datas.get(position).getCity()));
        holder.mDianZanTextView.setText(getDianzanWan(datas.get(position).getAppreciateNum()));
        holder.mVideosTextView.setText(datas.get(position).getVideoNum());
        holder.mGoodsTextView.setText(datas.get(position).getGoods());
        holder.mCpiTextView.setText(getCpiShow(datas.get(position).getCpi()));
        // Records the bound position on the avatar as a String before the image is requested.
        holder.mThumbImageView.setTag("" + position);
        String url = datas.get(position).getImgUrl();
        ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, holder.mThumbImageView);
    }

    private void loadImageAll(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, view);
            }
        }).start();
    }

    private String getCityDeal(String city) {
        // Placeholder returned for a null city or for "-1"; any other value is shown as given.
        String newCity = "未填写";

        if(city != null){
            if (!"-1".equalsIgnoreCase(city)) {
                newCity = city;
            }
        }

        return newCity;
    }

    private String getDianzanWan(String oldNum) {
        String newNum = oldNum;

        if(oldNum != null) {
            // The value must be a whole number that fits in a long. Example: "23456" is above
            // 10000, giving 2.3456, shown as "2.3万"; "10000" stays as it is.
            long tempNum = Long.parseLong(oldNum);

            if (tempNum > 10000) {
                DecimalFormat df = new DecimalFormat("0.0");
                newNum = df.format(((float) (tempNum / 10000.0))) + "万";
            }
        }

        return newNum;
    }

    private String getCpiShow(String oldCpi) {
        String showCpi = oldCpi;
        // Both a real null and the literal text "null" are returned unchanged, before any parsing.
        if(oldCpi == null || "null".equals(oldCpi)){
            return showCpi;
        }else {
            float tempNum = Float.parseFloat(oldCpi);

            // Unlike the like count, exactly 10000 is scaled: "10000" gives "1.0万" and "25000"
            // gives "2.5万".
            if (tempNum >= 10000) {
                DecimalFormat df = new DecimalFormat("0.0");
                showCpi = df.format((float) (tempNum / 10000.0)) + "万";
            }else{
                if (oldCpi.length() > 5) {
                    // Keeps two digits after the dot, capped at the string length: "123.45678"
                    // becomes "123.45", and "1234.5" needs an end of 7 but has length 6, so
                    // Math.min keeps all of "1234.5".
                    showCpi = oldCpi.substring(0, Math.min(oldCpi.length(), oldCpi.indexOf(".") + 3));
                } else {
                    if ("null".equals(oldCpi)) {
                        showCpi = "0";
                    } else {
                        showCpi = oldCpi;
                    }
                }
            }
        }

        return showCpi;
    }

    private String dealDouyinName(String name) {
        String newName = name;

        if (name.contains("抖音")) {
            // Drops everything up to and including the last occurrence of the marker; the + 2 is
            // the marker's length.
            newName = "" + name.substring(name.lastIndexOf("抖音") + 2);
        }

        return newName;
    }

    /**
     * 获取数据的数量
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is requested.
        if(datas == null){
            return 0;
        }
        return datas.size();
    }

    /**
     * 自定义的Item点击和长按事件监听接口
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position, ArrayList<Person> datas);
    }

    public interface MyItemLongClickListener {
        void onItemLongClick(View view, int position, ArrayList<Person> datas);
    }
}
