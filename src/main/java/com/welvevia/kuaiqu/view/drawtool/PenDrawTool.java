/*
 * Builds a freehand Path. Touch-down starts it, each move adds a quadratic segment, and lift adds
 * a straight line to the lift point and shifts the whole path into canvas coordinates. endX and
 * endY always hold the last point, which the next move uses as its control point.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * 自由画笔
 */
public class PenDrawTool extends DrawTool {

	private Path path = new Path();

	@Override
	public void drawTool(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void setDrawPoint(float x, float y, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.reset();
			path.moveTo(x, y);
			startX = x;
			startY = y;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Curves through the previous point toward the midpoint. With previous (10, 10) and
			// current (30, 20), the control point is (10, 10) and the segment ends at (20, 15).
			path.quadTo(endX, endY, (x + endX) / 2, (y + endY) / 2);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			path.lineTo(x, y);
			path.offset(-canvasMarginLeft, -canvasMarginTop);
			startX -= canvasMarginLeft;
			startY -= canvasMarginTop;
			// Shifting x and y too makes the end point stored below land in canvas coordinates as
			// well.
			x -= canvasMarginLeft;
			y -= canvasMarginTop;
			drawDoneFlag = true;
		}
		endX = x;
		endY = y;
	}
}
