/*
 * Grid adapter listing VIP goods, where each row shows a goods item's days text, its price as a
 * whole number and a struck-through higher price. The row chosen through setSeclection gets a
 * distinct background. setSeclection only stores clickTemp, and getView reads it while binding, so
 * the caller has to refresh the grid for a new selection to show.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.goods.GoodsVip;
import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;

public class VipGoodGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Position of the highlighted row, where -1 matches no position so nothing is highlighted at
     * first.
     */
    private int clickTemp = -1;
    ArrayList<GoodsVip> all_goods;
    public VipGoodGridViewAdapter(Context context, ArrayList<GoodsVip> all_goods) {
        inflater = LayoutInflater.from(context);
        this.all_goods = all_goods;
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return all_goods.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    com.dordenor.doushang.R.layout.vip_good_adapter_item, null);
            holder.recommend = (ImageView) convertView
                    .findViewById(com.dordenor.doushang.R.id.recommend_image);
            holder.month = (TextView) convertView
                    .findViewById(com.dordenor.doushang.R.id.month);
            holder.price = (TextView) convertView.findViewById(com.dordenor.doushang.R.id.price);
            holder.original_price = (TextView) convertView.findViewById(com.dordenor.doushang.R.id.original_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        L.l("========string:"+all_goods.get(position).getDaysString());
        holder.month.setText(all_goods.get(position).getDaysString());
        // The price is cast to int before concatenation, dropping any fraction: a price of 29.9
        // shows as ￥29.
        holder.price.setText("￥"+(int)all_goods.get(position).getPrice());
        // Multiplication binds before string concatenation, so this appends the int price times
        // 1.5 as a double: a price of 30 gives ￥45.0.
        holder.original_price.setText("￥"+(int)all_goods.get(position).getPrice()*1.5);
        holder.original_price.getPaint().setAntiAlias(true);// 抗锯齿
        holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        // 当点击时 根据clickTemp的值来改变背景
        if (clickTemp == position) {
            convertView.setBackgroundResource(com.dordenor.doushang.R.drawable.vip_select_down);

        } else {
            convertView.setBackgroundResource(com.dordenor.doushang.R.drawable.vip_select_normal);

        }

        return convertView;
    }

    private class ViewHolder {
        ImageView recommend;
        TextView month;
        TextView price;
        TextView original_price;

    }
}
