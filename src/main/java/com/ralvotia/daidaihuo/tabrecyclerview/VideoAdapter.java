/*
 * Binds a list of Video items to cards that show title, like count, comment count, open date and a
 * thumbnail. onCreateViewHolder inflates a card and gives it the listeners stored on the adapter
 * at that moment. onBindViewHolder reads the entry at its position, shortening large counts to 万
 * units. Item clicks and long clicks reach the listeners together with the whole data list.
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
import com.ralvotia.daidaihuo.model.Video;
import com.dordenor.douka.utils.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    //数据
    public ArrayList<Video> datas = null;
    /**
     * Copied into each holder at creation, so set these before holders are created; earlier
     * holders keep the old value.
     */
    public MyItemClickListener mItemClickListener;
    public MyItemLongClickListener mItemLongClickListener;
    //颜色数据
    public String colorStr[] = {"#ff0000", "#ffff00", "#0000ff"};
    public Context mContext;

    public VideoAdapter(ArrayList<Video> datas) {
        // Stores the list reference as passed; a null list gives an item count of 0.
        this.datas = datas;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //定义ItemView布局
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView adds the view itself; parent only provides
        // layout params.
        View inflater = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.video_item, parent, false);
        ViewHolder viewHolder = new VideoAdapter.ViewHolder(inflater, mItemClickListener, mItemLongClickListener);
        return viewHolder;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * Scales a seconds timestamp to milliseconds and formats it as year-month-day in the default
     * time zone.
     */
    private String changeTime(String timeStamp) {
        Date date = new Date(Long.valueOf(timeStamp) * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    @Override
    public void onBindViewHolder(VideoAdapter.ViewHolder holder, int position) {
        if (datas != null) {
            //标题
            holder.mVideoTitleTextView.setText(datas.get(position).getTitle());
        }
            //点赞数量
            holder.mVideoAppreciateTextView.setText(getDianzanWan(datas.get(position).getAppreciateNum()));
            //评论数量
            holder.mVideoCommentTextView.setText(getDianzanWan(datas.get(position).getCommentNum()));
        // The open date string is shown as received, without passing it through changeTime.
        holder.mVideoOpenDateTextView.setText(datas.get(position).getOpenDate());
        //设置缩略图
            holder.mThumbImageView.setTag("" + position);
            // The thumbnail view is tagged with its bound position before the load starts,
            // replacing any tag from an earlier binding.
            ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(datas.get(position).getImgUrl(), holder.mThumbImageView);



    }

    private String getDianzanWan(String appreciateNum) {
        // Values above 10000 become one decimal plus 万, e.g. 25000 → 2.5 → "2.5万"; 10000 and below
        // pass through unchanged.
        try {
            long dianzanNum = Long.parseLong(appreciateNum);
            if (dianzanNum > 10000) {
                float dianzan = (float) (dianzanNum / 10000.0);
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                String str = decimalFormat.format(dianzan);
                return str + "万";
            } else {
                return appreciateNum;
            }
        }catch (Exception e){
            // Any parse failure lands here: the literal "null" becomes "0", other text is returned
            // as is, and a null argument returns null.
            return "null".equals(appreciateNum) ? "0" : appreciateNum;
        }
    }

    private String getCpiShow(String commissionIntegral) {
        if (commissionIntegral.length() > 5) {
            // Long values keep two digits after the dot, e.g. "3.14159" → indexOf 1 → substring(0,
            // 4) → "3.14".
            return commissionIntegral.substring(0, commissionIntegral.indexOf(".") + 3);
        } else {
            return "null".equals(commissionIntegral) ? "0" : commissionIntegral;
        }
    }

    /**
     * 删除最后一个抖音二字及其之前的内容
     */
    private String dealDouyinName(String authorName) {
        if (authorName.contains("抖音")) {
            int lastNum = authorName.lastIndexOf("抖音");
            // Drops everything up to and including the last match, e.g. "AB抖音CD" → index 2 →
            // substring(4) → "CD".
            return authorName.substring(lastNum + 2);
        }
        return authorName;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means no binding is requested.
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
        public TextView mVideoOpenDateTextView;
        public TextView mVideoCommentTextView;
        public TextView mVideoAppreciateTextView;
        public TextView mVideoTitleTextView;
        public ImageView mThumbImageView;



        public ViewHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
            super(itemView);
            //实例化展示View控件
            mVideoTitleTextView =  itemView.findViewById(R.id.video_title);
            mVideoAppreciateTextView = itemView.findViewById(R.id.video_appreciate);
            mVideoOpenDateTextView = itemView.findViewById(R.id.video_open_date);
            mVideoCommentTextView = itemView.findViewById(R.id.video_comment_num);
            mThumbImageView = itemView.findViewById(R.id.video_thumb);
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
                // Passes the holder's current position and the full list; the receiver looks up
                // the item itself.
                mListener.onItemClickVideo(view, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClickVideo(v, getPosition(), datas);
            }
            // Consuming the long press prevents a click from following it.
            return true;
        }

    }

    /**
     * Receivers get the adapter's live list rather than a single Video.
     */
    public interface MyItemClickListener {
        public void onItemClickVideo(View view, int postion, ArrayList<Video> values);
    }

    public interface MyItemLongClickListener {
        public void onItemLongClickVideo(View view, int postion, ArrayList<Video> values);
    }

}
