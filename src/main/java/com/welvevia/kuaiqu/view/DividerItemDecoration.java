/*
 * Reserves one pixel under every RecyclerView item and fills that strip light gray between the
 * parent's left and right padding. Every visible child gets the line, the last one included.
 */
package com.welvevia.kuaiqu.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间 1 像素的灰色分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();

	public DividerItemDecoration() {
		paint.setColor(Color.LTGRAY);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The one-pixel bottom offset makes room, so the line never covers the next item's
		// content.
		outRect.set(0, 0, 0, 1);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
					child.getBottom() + 1, paint);
		}
	}
}
