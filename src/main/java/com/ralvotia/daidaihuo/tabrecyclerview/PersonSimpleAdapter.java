/*
 * Binds Person records to compact rows inflated from person_simple_item, showing only the nickname
 * with everything through a marker removed and the circular avatar. The setters store callbacks on
 * the adapter, and onCreateViewHolder passes the current ones to each new holder. On a click or
 * long press, the holder reports its position and the whole datas list. The constructor's list is
 * kept as datas and read on each bind, and null counts as zero items. The private helpers format
 * counts, cpi strings and timestamps much as in PersonAdapter, but parse counts as int.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PersonSimpleAdapter extends RecyclerView.Adapter<PersonSimpleAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Holders copy this at construction, so a listener set later does not reach rows that already
     * exist.
     */
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;

    public ArrayList<Person> datas = null;
    public String[] colorStr = {"#ff0000", "#ffff00", "#0000ff"};

    public PersonSimpleAdapter(ArrayList<Person> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_simple_item, parent, false);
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
        // Epoch seconds are multiplied by 1000 for Date and then formatted as year-month-day in
        // the default time zone.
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
        public CircleImageView mThumbImageView;

        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View v, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
            super(v);

            mNickNameTextView = v.findViewById(R.id.nickname);
            mThumbImageView = v.findViewById(R.id.thumb);
            mListener = listener;
            mLongClickListener = longClickListener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the holder's current position with the full list; nothing happens without
                // a listener.
                mListener.onItemClick(v, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition(), datas);
            }
            // Returning true consumes the long press so onClick does not also fire.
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
        // The nickname must not be null, because dealDouyinName calls contains on it.
        holder.mNickNameTextView.setText(dealDouyinName(datas.get(position).getNickName()));
        // Records the bound position on the avatar as a String before the image request.
        holder.mThumbImageView.setTag("" + position);
        String url = datas.get(position).getImgUrl();
        ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, holder.mThumbImageView);
    }

    private String getDianzanWan(String oldNum) {
        String newNum = oldNum;

        if(oldNum != null) {
            // The count must fit in an int, or Integer.parseInt throws NumberFormatException.
            // Example: "15000" gives 1.5 and is shown as "1.5万".
            int tempNum = Integer.parseInt(oldNum);

            if (tempNum > 10000) {
                DecimalFormat df = new DecimalFormat("0.0");
                newNum = df.format(((float) (tempNum / 10000.0))) + "万";
            }
        }

        return newNum;
    }

    private String getCpiShow(String oldCpi) {
        String showCpi = oldCpi;
        // A null value and the literal "null" are returned unchanged, before any parsing.
        if(oldCpi == null || "null".equals(oldCpi)){
            return showCpi;
        }else {
            float tempNum = Float.parseFloat(oldCpi);

            // Values of 10000 or more are scaled by 10000 with one decimal, so "10000" becomes
            // "1.0万".
            if (tempNum >= 10000) {
                DecimalFormat df = new DecimalFormat("0.0");
                showCpi = df.format(((float) (tempNum / 10000.0))) + "万";
            }else{
                if (oldCpi.length() > 5) {
                    // Keeps two digits after the first dot, e.g. "123.45678" has its dot at index
                    // 3 and becomes "123.45".
                    showCpi = oldCpi.substring(0, oldCpi.indexOf(".") + 3);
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
            // The + 2 skips the two-character marker, so only the text after its last occurrence
            // remains.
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
