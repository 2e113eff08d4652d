/*
 * Binds a list of Video records to RecyclerView rows, each showing a description and a cover
 * image. Covers are loaded through the shared ImageLoader into a ResizableImageView, so each row's
 * height follows the cover's proportions. As in the other adapter, holders capture the click and
 * long-click listeners set when they are created and report the view, the position and the whole
 * list. setVideoData swaps the list without notifying RecyclerView, so the caller must trigger a
 * refresh.
 */
package com.dordenor.douka.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.douka.R;
import com.dordenor.douka.model.Video;
import com.dordenor.douka.utils.ImageLoader;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    public Context mContext;
    /**
     * Shared with the caller by reference. A null value makes the adapter show no rows.
     */
    public ArrayList<Video> datas = null;
    public String[] colorStr = new String[]{"#ff0000", "#ffff00", "#0000ff"};

    public interface MyItemClickListener {
        void onItemClick(View v, int position, ArrayList<Video> listdata);
    }

    public interface MyItemLongClickListener {
        void onItemLongClick(View v, int position, ArrayList<Video> listdata);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,  View.OnLongClickListener{
        public ResizableImageView mVideoScreen;
        public ResizableImageView mPlayView;
        public TextView mDescriptionView;
        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longclicklistener) {
            super(itemView);
            mVideoScreen = (ResizableImageView) itemView.findViewById(R.id.video_screen);
            mPlayView = (ResizableImageView) itemView.findViewById(R.id.video_play);
            mDescriptionView = (TextView) itemView.findViewById(R.id.description);
            this.mListener = listener;
            this.mLongClickListener = longclicklistener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Sends the list held at click time, so a list swapped in through setVideoData is
                // what the handler indexes.
                mListener.onItemClick(v, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition(), datas);
            }
            // Always consumes the long press, so a click is not delivered after it.
            return true;
        }
    }


    /**
     * Only replaces the reference. The rows on screen stay stale until a notify method runs.
     */
    public void setVideoData(ArrayList<Video> videos) {
        this.datas = videos;
    }

    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The row layout is inflated with the parent's layout parameters but not attached;
        // RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.source_video_item, parent, false);
        // Uses the listener fields as they are now, so a listener must be set before the first
        // holders are created to reach every row.
        ViewHolder vh = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
        return vh;
    }


    //定义的构造方法
    public VideoAdapter(ArrayList<Video> mData) {
        this.datas = mData;
    }

    public VideoAdapter.MyItemClickListener mItemClickListener;
    public VideoAdapter.MyItemLongClickListener mItemLongClickListener;

    public void setOnItemClickListener(VideoAdapter.MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(VideoAdapter.MyItemLongClickListener longlistener) {
        this.mItemLongClickListener = longlistener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        holder.mDescriptionView.setText(datas.get(position).getDescription());
        // Loads into the view that resizes by aspect ratio, so the row grows once the cover
        // arrives.
        ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO)
                .loadImage(datas.get(position).getCoverUrl(), holder.mVideoScreen);

    }


    /**
     * Each call starts its own thread just to issue the load request.
     */
    private void loadImageAll(final String url, final ImageView iv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO).loadImage(url, iv);
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        // Null data means zero rows.
        return ((datas == null) ? 0 : datas.size());
    }
}
