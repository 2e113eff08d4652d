/*
 * Draws one straight segment between the start and end points with the shape's paint.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;

/**
 * 直线
 */
public class LineDrawTool extends EndDrawTool {

	@Override
	public void drawTool(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}
}
