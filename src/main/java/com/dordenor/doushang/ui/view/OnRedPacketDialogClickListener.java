/*
 * RedPacketViewHolder calls these from the click handlers of its close and open buttons.
 */
package com.dordenor.doushang.ui.view;

// 红包弹窗的关闭与拆开
public interface OnRedPacketDialogClickListener {
    void onCloseClick();

    void onOpenClick();
}
