/*
 * Binds a list of Douka records to the rows of a RecyclerView. Each new holder inflates the row
 * layout and captures whichever click and long-click listeners are set on the adapter at that
 * moment, so a listener set later only reaches holders created after it. Binding fills the
 * nickname, call name, source and city texts and asks the shared ImageLoader to put the head image
 * into the round thumbnail. Both callbacks hand back the tapped view, the holder position and the
 * adapter's whole list, so the handler can index into it.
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
import com.dordenor.douka.model.Douka;
import com.dordenor.douka.utils.ImageLoader;
import com.dordenor.doushang.ui.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DoushangAdapter extends RecyclerView.Adapter<DoushangAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show up on the next
     * bind. Null is allowed and reads as an empty list.
     */
    public ArrayList<Douka> datas = null;
    public String[] colorStr = new String[]{"#ff0000", "#ffff00", "#0000ff"};

    public interface MyItemClickListener {
        void onItemClick(View v, int position, ArrayList<Douka> listdata);
    }

    public interface MyItemLongClickListener {
        void onItemLongClick(View v, int position, ArrayList<Douka> listdata);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,  View.OnLongClickListener{
        public TextView mNickNameTextView;
        public TextView mCallNameTextView;
        public TextView mCityTextView;
        public TextView mSourceTextView;
        public CircleImageView mThumbImageView;
        /**
         * Fixed when the holder is built; changing the adapter's listener fields afterwards does
         * not update this holder.
         */
        private MyItemClickListener mListener;
        private MyItemLongClickListener mLongClickListener;

        public ViewHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longclicklistener) {
            super(itemView);
            mNickNameTextView = (TextView) itemView.findViewById(R.id.nickname);
            mCallNameTextView = (TextView) itemView.findViewById(R.id.call_name);

            mCityTextView = (TextView) itemView.findViewById(R.id.city);
            mSourceTextView = (TextView) itemView.findViewById(R.id.source);
            mThumbImageView = (CircleImageView) itemView.findViewById(R.id.thumb);
            this.mListener = listener;
            this.mLongClickListener = longclicklistener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Passes the datas field as it is at click time, with the holder's current
                // position, so the handler sees the current list.
                mListener.onItemClick(v, getPosition(), datas);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                mLongClickListener.onItemLongClick(v, getPosition(), datas);
            }
            // Returns true even without a listener, so every long press is consumed and no
            // ordinary click follows it.
            return true;
        }
    }


    // 创建ViewHolder
    @Override
    public DoushangAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten with the parent's context each time a holder is created.
        mContext = parent.getContext();
        // Passing the parent with attach set to false gives the row the parent's layout parameters
        // and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doushang_item, parent, false);
        DoushangAdapter.ViewHolder vh = new DoushangAdapter.ViewHolder(view, mItemClickListener, mItemLongClickListener);
        return vh;
    }


    //定义的构造方法
    public DoushangAdapter(ArrayList<Douka> mData) {
        this.datas = mData;
    }

    public DoushangAdapter.MyItemClickListener mItemClickListener;
    public DoushangAdapter.MyItemLongClickListener mItemLongClickListener;

    public void setOnItemClickListener(DoushangAdapter.MyItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(DoushangAdapter.MyItemLongClickListener longlistener) {
        this.mItemLongClickListener = longlistener;
    }


    /**
     * Reads ts as whole seconds since the epoch and scales it to milliseconds, e.g. "86400"
     * becomes 86,400,000 ms, which formats as 1970-01-02 in UTC. The output follows the device's
     * default time zone, and text that is not a number throws NumberFormatException.
     */
    private String changeTime(String ts) {
        long lt = Long.valueOf(ts).longValue();
        Date d = new Date(lt * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(d);
        return date;
    }

    @Override
    public void onBindViewHolder(DoushangAdapter.ViewHolder holder, int position) {

        holder.mNickNameTextView.setText(datas.get(position).getNickName());
        holder.mCallNameTextView.setText(datas.get(position).getCallName());
        holder.mSourceTextView.setText(datas.get(position).getSource());

        holder.mCityTextView.setText( datas.get(position).getCity() );


        // Stores the row position as a string tag on the thumbnail just before the load request
        // for that row.
        holder.mThumbImageView.setTag(position + "");
        ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO)
                .loadImage(datas.get(position).getHeadImgUrl(), holder.mThumbImageView);


    }

    /**
     * Each call starts a new thread whose only work is to issue the same ImageLoader request.
     */
    private void loadImageAll(final String url, final ImageView iv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(ImageLoader.mThreadCount, ImageLoader.Type.LIFO)
                        .loadImage(url, iv);
            }
        }).start();
    }



    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is bound and datas.get is never reached.
        return ((datas == null) ? 0 : datas.size());
    }
}
