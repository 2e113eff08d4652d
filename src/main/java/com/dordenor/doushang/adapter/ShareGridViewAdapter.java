/*
 * Grid adapter that pairs each label in name with the icon resource at the same index in
 * iconarray, inflating grid_adapter_item rows and reusing them through a holder kept in the view's
 * tag.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.R;

public class ShareGridViewAdapter extends BaseAdapter {
    String[] name;
    int[] iconarray;
    private LayoutInflater inflater;

    public ShareGridViewAdapter(Context context, String[] name, int[] iconarray) {

        inflater = LayoutInflater.from(context);
        this.name = name;
        this.iconarray = iconarray;
    }

    @Override
    public int getCount() {

        // The count comes from name alone, so iconarray needs at least as many entries or getView
        // throws an index error.
        return name.length;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than a data element.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its two views are looked up once, while a recycled row gets
        // its holder back from the tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.grid_adapter_item, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.main_grid_item_iv);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.main_grid_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv.setImageResource(iconarray[position]);
        holder.tv.setText(name[position]);

        return convertView;
    }

    private class ViewHolder {
        ImageView iv;
        TextView tv;

    }
}
