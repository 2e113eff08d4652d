/*
 * Turns an integer style code into a ready-to-use DrawTool. It picks the tool subclass, sets the
 * paint to stroke or fill, then applies the color, pen size and alpha read from KuaiquConfig
 * through setDrawToolPaint.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.content.Context;
import android.graphics.Paint;

import com.welvevia.kuaiqu.utils.KuaiquConfig;

public class DrawToolFactory {

	/**
	 * Codes 3 and 4 both build an OvalDrawTool, and 5 and 6 both build a RectDrawTool; each pair
	 * differs only in the paint style, STROKE or FILL.
	 */
	public static final int PEN_STYLE = 0;
	public static final int LINE_STYLE = 1;
	public static final int ARROW_STYLE = 2;
	public static final int OVAL_STYLE = 3;
	public static final int OVAL_FILL_SYTLE = 4;
	public static final int RECT_STYLE = 5;
	public static final int RECT_FILL_STYLE = 6;

	/**
	 * Settings are read from KuaiquConfig on every call, so each new tool picks up the current
	 * preferences. Existing tools keep the paint they were given.
	 */
	public static DrawTool createDrawTool(Context context,int drawToolStyle) {
		DrawTool drawTool = null;
		switch (drawToolStyle) {
		case PEN_STYLE:
			drawTool = new PenDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case LINE_STYLE:
			drawTool = new LineDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case ARROW_STYLE:
			drawTool = new ArrowDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case OVAL_STYLE:
			drawTool = new OvalDrawTool();
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case OVAL_FILL_SYTLE:
			drawTool = new OvalDrawTool();
			drawTool.paint.setStyle(Paint.Style.FILL);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case RECT_STYLE:
			drawTool = new RectDrawTool(context);
			drawTool.paint.setStyle(Paint.Style.STROKE);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		case RECT_FILL_STYLE:
			drawTool = new RectDrawTool(context);
			drawTool.paint.setStyle(Paint.Style.FILL);
			setDrawToolPaint(drawTool, KuaiquConfig.getDrawToolColor(context), KuaiquConfig.getDrawToolPensize(context), KuaiquConfig.getDrawToolAlpha(context));
			break;
		// An unknown code, for example 9, still returns a PenDrawTool. Its paint is left exactly
		// as the constructor made it, because neither the style nor setDrawToolPaint is applied
		// here.
		default:
			drawTool = new PenDrawTool();
			break;
		}
		return drawTool ;
	}

	private static void setDrawToolPaint(DrawTool drawTool, int penColor,
			int paintStrokeWidth, int paintAlpha) {
		drawTool.paint.setAntiAlias(true);
		drawTool.paint.setColor(penColor);
		// This must stay after setColor. setColor replaces all four ARGB channels, so swapping the
		// two calls would let the color's own alpha overwrite the configured one.
		drawTool.paint.setAlpha(paintAlpha);
		drawTool.paint.setStrokeWidth((float) paintStrokeWidth);
		drawTool.paint.setStrokeJoin(Paint.Join.ROUND);
		drawTool.paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	
}
