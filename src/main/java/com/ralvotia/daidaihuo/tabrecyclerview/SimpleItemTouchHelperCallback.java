/*
 * Configures ItemTouchHelper so that a long press drags items, in four directions in a grid and
 * vertically in a list. A drag step is accepted only between items of the same view type, and each
 * accepted move is forwarded to the listener as a from/to position pair. Selected and released
 * holders that implement ItemTouchHelperViewHolder are told through onItemSelected and
 * onItemClear.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * 描述：RecyclerView的Item拖动处理
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    /**
     * Must be non-null, because onMoved calls it unconditionally.
     */
    private final OnItemMoveListener onItemMoveListener;

    public SimpleItemTouchHelperCallback(OnItemMoveListener listener) {
        this.onItemMoveListener = listener;

    }

    /**
     * 返回true，表示长按即可触发拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so this check picks out only grids and
        // everything else takes the list branch.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //grid可移动方向，左上右下
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            //grid不可滑动
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            //list可移动方向，上下
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            //list可滑动方向，左右移动
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            // List flags include START and END swipe, but isItemViewSwipeEnabled returns false, so
            // a user gesture does not start a swipe.
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
        // Refusing the move keeps items from crossing into a section with a different view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, ViewHolder viewHolder, int fromPos, ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

        // onMoved runs only after onMove returned true, so the listener sees only accepted
        // positions, e.g. dragging from 2 to 3 reports (2, 3).
        onItemMoveListener.onItemMove(fromPos, toPos);
    }

    /**
     * 侧滑删除可以使用它
     */
    @Override
    public void onSwiped(ViewHolder viewHolder, int i) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the item as it slides, e.g. width 400 and dX 100 → 1 − 0.25 → alpha 0.75; dX
            // equal to the width gives 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only non-idle states reach the holder, so the idle transition at release is handled
            // in clearView instead.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 手指松开的时候还原正常状态
     */
    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity in case the swipe fade lowered it before the view is reused.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Together with the swipe flags in getMovementFlags, onSwiped runs only if a swipe is
        // started some other way than the gesture.
        return false;
    }

}
