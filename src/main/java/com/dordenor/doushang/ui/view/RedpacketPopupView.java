/*
 * Builds a popup for opening a red packet. The constructor inflates the dialog layout at once,
 * sizes the window from the display, and sends clicks on the open button and the close area to one
 * caller-supplied listener. The caller keeps the packet's id and class id on the popup and fills
 * the title and detail text through the returned TextViews.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.DensityUtil;

/**
 * 抢红包的弹窗
 */
public class RedpacketPopupView extends PopupWindow{
    private TextView redpacket_title, redpacket_intr_detail;
    /**
     * -1 marks an id that has not been set yet.
     */
    private int redpacket_id = -1, redpacket_class_id = -1;

    private View.OnClickListener clickListener;
    private Context context;

    public RedpacketPopupView(Context context, View.OnClickListener clickListener){
        this.clickListener = clickListener;
        this.context = context;
        // Calling showPhotoDialog again inflates a fresh view, replaces the content and rebinds
        // the two text fields.
        showPhotoDialog();
    }

    public void showPhotoDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.rp_open_packet_dialog, null);
        redpacket_title = (TextView) view.findViewById(R.id.redpacket_title);
        ImageView avat_iv = (ImageView) view.findViewById(R.id.redpacket_avatar);
        ImageView query_iv = (ImageView) view.findViewById(R.id.open_redpacket);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.layout_closed);
        redpacket_intr_detail = (TextView) view.findViewById(R.id.redpacket_intr_detail);

        // Window is the display size reduced by 100 in width and 200 in height, cast to int.
        this.setWidth((int)(DensityUtil.getDisplaySize(context).width - 100));
        this.setHeight((int)(DensityUtil.getDisplaySize(context).height - 200));
        // Both views share one listener, so it has to tell them apart by the clicked view.
        query_iv.setOnClickListener(clickListener);
        rl.setOnClickListener(clickListener);
        //添加视图
        this.setContentView(view);
    }

    public void setRedpacketId(int redpacketId){
        this.redpacket_id = redpacketId;
    }

    public void setRedpacketClassId(int redpacketClassId){
        this.redpacket_class_id = redpacketClassId;
    }


    public int getRedpacketId(){
        return this.redpacket_id;
    }

    public int getRedpacketClassId(){
        return this.redpacket_class_id;
    }

    public TextView redpacket_title(){
        return this.redpacket_title;
    }

    public TextView redpacket_intr_detail(){
        return this.redpacket_intr_detail;
    }
}
