/*
 * A drawing surface over a fitted background that keeps drawn shapes in drawToolsList and undone
 * ones in rebackList. A touch-down either hits a rectangle's delete corner, resize corner or body,
 * or starts a new shape copied from the template mDrawTool. Later events in that gesture go to the
 * chosen shape until lift. onDraw paints the background and then each shape. reDrawBigBitmap
 * replays finished shapes on a copy of the original, scaled by the inverse of mBitmapScale, and
 * encodes it to a file.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.view.drawtool.DrawTool;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;
import com.welvevia.kuaiqu.view.drawtool.RectDrawTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 在背景图上画笔、直线、箭头、椭圆、矩形；可撤销、恢复、清除，并按原图尺寸保存。
 * 矩形框可以拖动、用右下角图标缩放、用右上角图标删除。
 */
public class CoverPaintDrawView extends AbstractDrawView {

	/**
	 * List order is both paint order and undo order: the last element is drawn on top and is the
	 * first one undone.
	 */
	private final ArrayList<DrawTool> drawToolsList = new ArrayList<DrawTool>();
	/**
	 * Cleared when a touch starts a new shape, so redo works only right after undos.
	 */
	private final ArrayList<DrawTool> rebackList = new ArrayList<DrawTool>();
	/**
	 * Template only. Its paint is copied into each new shape, so later changes to it affect only
	 * shapes started afterwards.
	 */
	private DrawTool mDrawTool;
	/**
	 * The shape receiving the current gesture; null between gestures.
	 */
	private DrawTool mTouchTool;
	// 0 新画 1 拖动 2 缩放
	private int touchMode;

	public CoverPaintDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 开始就用保存的画笔样式和颜色，和 CoverActivity 显示的一致
		mDrawTool = DrawToolFactory.createDrawTool(context, KuaiquConfig.getDrawToolStyle(context));
	}

	public void setDrawTool(DrawTool drawTool) {
		mDrawTool = drawTool;
	}

	public ArrayList<DrawTool> getAllDrawToolsList() {
		return drawToolsList;
	}

	/**
	 * setColor also replaces alpha, so the old alpha is put back. For example, alpha 128 with
	 * 0xFFFF0000 gives 0x80FF0000. The value is also stored through KuaiquConfig.
	 */
	public void setDrawToolColor(int color) {
		KuaiquConfig.setDrawToolColor(getContext(), color);
		if (mDrawTool != null) {
			int alpha = mDrawTool.paint.getAlpha();
			mDrawTool.paint.setColor(color);
			mDrawTool.paint.setAlpha(alpha);
		}
	}

	public void setDrawToolAlpha(int alpha) {
		KuaiquConfig.setDrawToolAlpha(getContext(), alpha);
		if (mDrawTool != null) {
			mDrawTool.paint.setAlpha(alpha);
		}
	}

	public void setDrawToolStrokeWidth(int width) {
		KuaiquConfig.setDrawToolPensize(getContext(), width);
		if (mDrawTool != null) {
			mDrawTool.paint.setStrokeWidth(width);
		}
	}

	// true 撤销最后一笔，false 恢复最近撤销的一笔
	public void setRebackDraw(boolean reback) {
		// Each call moves at most one shape; with an empty source list nothing moves, but the view
		// still redraws.
		if (reback && !drawToolsList.isEmpty()) {
			rebackList.add(drawToolsList.remove(drawToolsList.size() - 1));
		} else if (!reback && !rebackList.isEmpty()) {
			drawToolsList.add(rebackList.remove(rebackList.size() - 1));
		}
		invalidate();
	}

	public void clearDrawTool() {
		drawToolsList.clear();
		rebackList.clear();
		invalidate();
	}

	// 去水印默认框：左上角，视图宽 1/3、高 1/6
	public void addDefaultRepaintVideoDrawTool() {
		addDefaultRect(0.05F, 0.05F, 0.38F, 0.22F);
	}

	// 裁剪默认框：四周各留 10%
	public void addDefaultCropVideoDrawTool() {
		addDefaultRect(0.1F, 0.1F, 0.9F, 0.9F);
	}

	/**
	 * Fractions apply to the shown bitmap's size, and the result is stored in bitmap coordinates
	 * with drawDoneFlag set, so onDraw shifts it by currentDrawPoint. At 1080x810 the crop box
	 * becomes (108, 81) to (972, 729).
	 */
	private void addDefaultRect(float l, float t, float r, float b) {
		if (mDrawTool == null || currentBackgroundBitmap == null) {
			return;
		}
		DrawTool tool = newTool(mDrawTool);
		int w = currentBackgroundBitmap.getWidth();
		int h = currentBackgroundBitmap.getHeight();
		tool.startX = w * l;
		tool.startY = h * t;
		tool.endX = w * r;
		tool.endY = h * b;
		tool.drawDoneFlag = true;
		drawToolsList.add(tool);
		invalidate();
	}

	/**
	 * RectDrawTool is built with the context; any other tool class needs an accessible no-argument
	 * constructor, and a reflective failure becomes IllegalStateException. The margins let the
	 * tool convert its points on lift.
	 */
	private DrawTool newTool(DrawTool template) {
		DrawTool tool;
		if (template instanceof RectDrawTool) {
			tool = new RectDrawTool(getContext());
		} else {
			try {
				tool = template.getClass().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		tool.paint.set(template.paint);
		tool.canvasMarginLeft = currentDrawPoint.x;
		tool.canvasMarginTop = currentDrawPoint.y;
		return tool;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when ignoring the event, so the gesture stays with this view.
		if (currentBackgroundBitmap == null || mDrawTool == null) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		// cx and cy are in bitmap coordinates and are used to hit-test finished rectangles, whose
		// points were shifted on lift. Tools still receive raw view coordinates.
		float cx = x - currentDrawPoint.x;
		float cy = y - currentDrawPoint.y;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchMode = 0;
			mTouchTool = null;
			// Walks from newest to oldest so the topmost rectangle wins, and stops at the first
			// hit. The top-right delete corner is checked before the bottom-right resize corner,
			// then the body. With radius 30 and the top-right corner at (500, 100), a touch at
			// (520, 110) is 22.4 away and deletes.
			for (int i = drawToolsList.size() - 1; i >= 0 && mTouchTool == null; i--) {
				if (!(drawToolsList.get(i) instanceof RectDrawTool)) {
					continue;
				}
				RectDrawTool rect = (RectDrawTool) drawToolsList.get(i);
				float right = Math.max(rect.startX, rect.endX);
				float left = Math.min(rect.startX, rect.endX);
				float top = Math.min(rect.startY, rect.endY);
				float bottom = Math.max(rect.startY, rect.endY);
				int radius = rect.getCircleRadius();
				if (Math.hypot(cx - right, cy - top) <= radius) {
					// The deleted rectangle does not go to rebackList. The early return skips
					// starting a new shape.
					drawToolsList.remove(i);
					invalidate();
					return true;
				} else if (Math.hypot(cx - right, cy - bottom) <= radius) {
					touchMode = 2;
					mTouchTool = rect;
					rect.updateDrawTool(left, top, right, bottom, x, y, event);
				} else if (cx >= left && cx <= right && cy >= top && cy <= bottom) {
					touchMode = 1;
					mTouchTool = rect;
					rect.moveDrawTool(x, y, event);
				}
			}
			// Nothing was hit: a new shape starts from raw view coordinates and the redo history
			// is dropped.
			if (mTouchTool == null) {
				mTouchTool = newTool(mDrawTool);
				mTouchTool.setDrawPoint(x, y, event);
				drawToolsList.add(mTouchTool);
				rebackList.clear();
			}
		} else if (mTouchTool != null) {
			// Every later event of the gesture, moves and the lift alike, is routed by the mode
			// chosen on touch-down.
			if (touchMode == 1) {
				mTouchTool.moveDrawTool(x, y, event);
			} else if (touchMode == 2) {
				((RectDrawTool) mTouchTool).updateDrawTool(0, 0, 0, 0, x, y, event);
			} else {
				mTouchTool.setDrawPoint(x, y, event);
			}
			// Clearing here means further moves without a new touch-down are ignored.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mTouchTool = null;
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (currentBackgroundBitmap == null) {
			return;
		}
		canvas.drawBitmap(currentBackgroundBitmap, currentDrawPoint.x, currentDrawPoint.y, mPaint);
		for (DrawTool tool : drawToolsList) {
			canvas.save();
			// A shape still being drawn holds view coordinates and is drawn as is. Finished shapes
			// hold bitmap coordinates and need the shift.
			if (tool.drawDoneFlag) {
				canvas.translate(currentDrawPoint.x, currentDrawPoint.y);
			}
			drawShape(canvas, tool, true);
			canvas.restore();
		}
	}

	private void drawShape(Canvas canvas, DrawTool tool, boolean withIcons) {
		// The outline uses normalized corners, so dragging in any direction draws the same box.
		// The rectangle's own drawTool runs only when withIcons is true.
		if (tool instanceof RectDrawTool) {
			canvas.drawRect(Math.min(tool.startX, tool.endX), Math.min(tool.startY, tool.endY),
					Math.max(tool.startX, tool.endX), Math.max(tool.startY, tool.endY), tool.paint);
			if (withIcons) {
				tool.drawTool(canvas);
			}
		} else {
			tool.drawTool(canvas);
		}
	}

	/**
	 * 把画好的内容按原图尺寸画到原图上，保存为 dirPath/fileName（按扩展名选 PNG 或 JPEG）
	 */
	public boolean reDrawBigBitmap(String dirPath, String fileName) {
		if (originalBackgroundBitmap == null) {
			return false;
		}
		// Works on a mutable ARGB_8888 copy so the original bitmap stays unchanged.
		Bitmap big = originalBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(big);
		// Shapes are in shown-bitmap coordinates, and dividing by the scale maps them back. At
		// 0.27, the point (540, 405) lands at (2000, 1500) in a 4000x3000 original; stroke widths
		// grow by the same factor.
		canvas.scale(1.0F / mBitmapScale, 1.0F / mBitmapScale);
		for (DrawTool tool : new ArrayList<DrawTool>(drawToolsList)) {
			// Unfinished shapes still hold view coordinates and are skipped.
			if (tool.drawDoneFlag) {
				drawShape(canvas, tool, false);
			}
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName))) {
			return big.compress(format, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
