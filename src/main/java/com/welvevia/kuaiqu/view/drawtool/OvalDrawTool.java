/*
 * Normalizes the two points into a bounding rectangle, so dragging up or left still gives a valid
 * oval inscribed in it.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 椭圆，空心或实心由画笔的 Style 决定
 */
public class OvalDrawTool extends EndDrawTool {

	@Override
	public void drawTool(Canvas canvas) {
		canvas.drawOval(new RectF(Math.min(startX, endX), Math.min(startY, endY),
				Math.max(startX, endX), Math.max(startY, endY)), paint);
	}
}
