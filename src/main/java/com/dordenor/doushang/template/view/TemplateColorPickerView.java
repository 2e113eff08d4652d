/*
 * Draws twelve equal-width colour cells across the view and maps the x of a touch to a cell index.
 * The selected field is shared between drawing and touch handling, and the listener fires only
 * when the touched cell differs from the selected one.
 */
package com.dordenor.doushang.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of colour cells; tapping (or sliding over) a cell reports its colour. */
public class TemplateColorPickerView extends View {
	private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.parseColor("#fe7c09"), Color.RED,
			Color.parseColor("#ff69b4"), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.parseColor("#8a2be2"), Color.GRAY, Color.parseColor("#8b4513")};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MyOnClickListener listener;
	/**
	 * -1 means no cell is outlined until the first touch.
	 */
	private int selected = -1;

	public interface MyOnClickListener {
		void backgroundColorChange(int color);
	}

	public TemplateColorPickerView(Context context) {
		this(context, null);
	}

	public TemplateColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickListener(MyOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) COLORS.length;
		for (int i = 0; i < COLORS.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i]);
			canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
			if (i == selected) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				// The outline is white on the black cell and black on every other cell so it stays
				// visible; it is inset by 2 px.
				paint.setColor(COLORS[i] == Color.BLACK ? Color.WHITE : Color.BLACK);
				canvas.drawRect(i * w + 2, 2, (i + 1) * w - 2, getHeight() - 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() == 0) return false;
		// Every touch action is mapped, so sliding a finger selects cells as it goes: a width of
		// 600 and an x of 130 give 130*12/600 = 2.6, which is cell 2. Clamping lets a finger past
		// either edge pick the end cell.
		int i = (int) (event.getX() * COLORS.length / getWidth());
		i = Math.max(0, Math.min(COLORS.length - 1, i));
		// Touching the cell that is already selected neither redraws nor reports anything.
		if (i != selected) {
			selected = i;
			invalidate();
			if (listener != null) listener.backgroundColorChange(COLORS[i]);
		}
		return true;
	}
}
