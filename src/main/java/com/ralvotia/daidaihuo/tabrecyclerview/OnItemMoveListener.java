package com.ralvotia.daidaihuo.tabrecyclerview;

/**
 * RecyclerView drag&drop
 * 解耦 接口实现
 */
public interface OnItemMoveListener {
    /**
     * Receives the position a dragged item left and the position it moved to.
     */
    void onItemMove(int fromPosition, int toPosition);
}
