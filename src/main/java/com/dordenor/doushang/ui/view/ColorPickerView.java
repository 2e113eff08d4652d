/*
 * Lays out twenty swatches in ten columns and sizes its height from its width so the cells are
 * square; drawing and hit testing share that cell geometry. mWhoUse decides both which MyConfig
 * colour is ringed and which listener method a tap calls. A tap stores nothing here itself; the
 * ring follows whatever MyConfig returns on the next draw.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.MyConfig;

/**
 * A grid of colour swatches. A tap hands the colour to the listener method of the setting that
 * uses the picker (word, background or shadow colour); the colour stored for that setting is ringed.
 */
public class ColorPickerView extends View {
	public interface MyOnClickListener {
		void wordColorChange(int color);

		void backgroundColorChange(int color);

		void shadowerColorChange(int color);
	}

	private static final int COLUMNS = 10;
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFCCCCCC, 0xFF888888, 0xFF444444, 0xFF000000,
			0xFFFF0000, 0xFFFE7C09, 0xFFFFD700, 0xFFFFFF00, 0xFF9ACD32, 0xFF00FF00, 0xFF008000,
			0xFF00FFFF, 0xFF1E90FF, 0xFF0000FF, 0xFF000080, 0xFF8A2BE2, 0xFFFF00FF, 0xFFFF69B4,
			0xFF8B4513 };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Any flag other than the background and shadow flags is treated as the word colour, both here
	 * and in onTouchEvent.
	 */
	private int mWhoUse = AllConstanceData.SETTING_WORD_COLOR;
	private MyOnClickListener mListener;

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickListener(MyOnClickListener listener) {
		mListener = listener;
	}

	public void setWhoUsePickerColorViewFlag(int flag) {
		mWhoUse = flag;
	}

	private int currentColor() {
		if (mWhoUse == AllConstanceData.SETTING_BACKGROUND_COLOR) {
			return MyConfig.getDefaultWatermarkBackgroundColor(getContext());
		} else if (mWhoUse == AllConstanceData.SETTING_SHADOW_COLOR) {
			return MyConfig.getDefaultWatermarkShadowColor(getContext());
		}
		return MyConfig.getDefaultWatermarkColor(getContext());
	}

	private float cellSize() {
		return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rows round up: twenty colours over ten columns give two rows.
		int rows = (COLORS.length + COLUMNS - 1) / COLUMNS;
		// Cells are square: a width of 500 with no padding gives 50 px cells and a height of 100
		// plus the vertical padding.
		int height = (int) ((width - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS * rows)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		int current = currentColor();
		for (int i = 0; i < COLORS.length; i++) {
			// Swatch i sits in column i % 10 and row i / 10, so i = 13 is column 3, row 1.
			float cx = getPaddingLeft() + (i % COLUMNS + 0.5f) * cell;
			float cy = getPaddingTop() + (i / COLUMNS + 0.5f) * cell;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(COLORS[i]);
			canvas.drawCircle(cx, cy, cell * 0.35f, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(cell * 0.06f);
			mPaint.setColor(COLORS[i] == current ? 0xFFFE7C09 : Color.GRAY);
			// The matching swatch gets a wider orange ring at 0.45 of a cell; every other swatch
			// gets a gray outline on the edge of its own fill.
			canvas.drawCircle(cx, cy, cell * (COLORS[i] == current ? 0.45f : 0.35f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so that the ACTION_UP arrives; only the up picks a colour.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		float cell = cellSize();
		// This guard avoids dividing by zero before the view has a width.
		if (cell <= 0) {
			return true;
		}
		int column = (int) ((event.getX() - getPaddingLeft()) / cell);
		int row = (int) ((event.getY() - getPaddingTop()) / cell);
		int index = row * COLUMNS + column;
		// The index check also rejects touches below the last swatch, because row has no upper
		// bound of its own.
		if (column < 0 || column >= COLUMNS || row < 0 || index >= COLORS.length) {
			return true;
		}
		int color = COLORS[index];
		if (mListener != null) {
			if (mWhoUse == AllConstanceData.SETTING_BACKGROUND_COLOR) {
				mListener.backgroundColorChange(color);
			} else if (mWhoUse == AllConstanceData.SETTING_SHADOW_COLOR) {
				mListener.shadowerColorChange(color);
			} else {
				mListener.wordColorChange(color);
			}
		}
		invalidate();
		return true;
	}
}
