// Stand-in for the shape loading view com.mingle.widget.LoadingView (library not served):
// a view that draws a tilted rounded square with "加载中..." under it (no animation loop).
package com.mingle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) / 3f;
		paint.setColor(Color.parseColor("#fe7c09"));
		canvas.save();
		canvas.rotate(45, cx, cy - r / 2);
		canvas.drawRoundRect(cx - r / 2, cy - r, cx + r / 2, cy, r / 6, r / 6, paint);
		canvas.restore();
		paint.setColor(Color.GRAY);
		canvas.drawText("加载中...", cx, cy + r, paint);
	}
}
