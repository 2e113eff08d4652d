/*
 * Base for drawable shapes. Each shape owns its Paint, start and end points, a done flag, and the
 * canvas margins it subtracts on lift. Subclasses set points from touch events and draw
 * themselves; moving does nothing unless overridden.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * 画笔工具基类。绘制中的坐标是视图坐标，抬起后减去画布边距，换成画布（背景图）坐标。
 */
public abstract class DrawTool {

	public Paint paint = new Paint();
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	// 抬起后为 true，图形画完
	public boolean drawDoneFlag = false;
	/**
	 * Set by the owner before the first touch; if left at 0, points are not shifted on lift.
	 */
	public float canvasMarginLeft;
	public float canvasMarginTop;

	public abstract void drawTool(Canvas canvas);

	public abstract void setDrawPoint(float x, float y, MotionEvent event);

	// 整体平移，默认不支持
	public void moveDrawTool(float x, float y, MotionEvent event) {
	}
}
