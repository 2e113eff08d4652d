/*
 * Touch-down puts start and end at the same point, moves update only the end, and lift shifts both
 * by the margins and marks the shape done. With top margin 555, down at (100, 700) and up at (300,
 * 900) give (100, 145) to (300, 345).
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.view.MotionEvent;

/**
 * 由起点和终点确定的图形（直线、箭头、椭圆、矩形）
 */
public abstract class EndDrawTool extends DrawTool {

	@Override
	public void setDrawPoint(float x, float y, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = x;
			startY = y;
			endX = x;
			endY = y;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			endX = x;
			endY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			startX = startX - canvasMarginLeft;
			startY = startY - canvasMarginTop;
			endX = x - canvasMarginLeft;
			endY = y - canvasMarginTop;
			drawDoneFlag = true;
		}
	}
}
