/*
 * Base list adapter that holds the data list and the item layout id and leaves only the filling of
 * one row to subclasses. getView gets a new or reused MyViewHolder for the position, calls convert
 * with that holder and the item, and returns the holder's root view. Item ids are the positions
 * themselves.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvevia.kuaiqu.view.MyViewHolder;

import java.util.List;

public abstract class MyAbstractAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    protected final int mItemLayoutId;

    /**
     * Only swaps the list reference and notifies no observers, so an attached list redraws only
     * after notifyDataSetChanged.
     */
    public void setData(List<T> oData) {
        this.mDatas = oData;
    }

    public MyAbstractAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // mDatas must not be null, because size() is called on it directly.
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Leaves the choice between inflating and reusing to MyViewHolder.get, which receives
        // convertView, the layout id and the position.
        final MyViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();

    }

    private MyViewHolder getViewHolder(int position, View convertView,
                                       ViewGroup parent) {
        return MyViewHolder.get(mContext, convertView, parent, mItemLayoutId,
                position);
    }

    /**
     * Subclasses bind the item's data to the row's views here; pos is the index the item was read
     * from.
     */
    public abstract void convert(MyViewHolder helper, T item, int pos);

}
