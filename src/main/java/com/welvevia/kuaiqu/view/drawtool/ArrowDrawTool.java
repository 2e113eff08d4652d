/*
 * Draws the shaft, then two barbs from the end point at ±150° from the shaft direction, so each
 * points back along the line. Barb length is three times the stroke width, at least 20: stroke 10
 * gives 30.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.graphics.Canvas;

/**
 * 箭头：直线加终点处两条 30 度的短边
 */
public class ArrowDrawTool extends EndDrawTool {

	@Override
	public void drawTool(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, paint);
		double angle = Math.atan2(endY - startY, endX - startX);
		float len = Math.max(20, paint.getStrokeWidth() * 3);
		for (double a : new double[] { angle + Math.PI * 5 / 6, angle - Math.PI * 5 / 6 }) {
			canvas.drawLine(endX, endY, endX + (float) (len * Math.cos(a)), endY + (float) (len * Math.sin(a)), paint);
		}
	}
}
