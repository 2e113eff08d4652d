/*
 * Keeps one crop box in two coordinate systems: cropRect in bitmap pixels is the source of truth,
 * and drawRect is its screen position through the matrix given to setup, recomputed after each
 * change. Touch handling calls getHit to classify a screen point, then handleMotion turns screen
 * deltas into bitmap units and calls moveBy or growBy, which keep the box inside imageRect. setup
 * must run before draw, getHit or handleMotion, since they use matrix and cropRect.
 */
package com.dordenor.doushang.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 裁剪框：cropRect 是图片坐标，drawRect 是它在屏幕上的位置。
 * 触点结果：1 框外，2 左边，4 右边，8 上边，16 下边，32 框内（移动）。
 */
public class HighlightView {

	enum HandleMode {
		Changing, Always, Never
	}

	enum ModifyMode {
		None, Move, Grow
	}

	static final int GROW_NONE = 1;
	static final int GROW_LEFT = 2;
	static final int GROW_RIGHT = 4;
	static final int GROW_TOP = 8;
	static final int GROW_BOTTOM = 16;
	static final int MOVE = 32;
	private static final float HIT_TOLERANCE = 24F;
	private static final float MIN_SIZE = 25F;

	protected View viewContext;
	protected Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint outsidePaint = new Paint();
	protected Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float outlineWidth;
	protected int highlightColor = Color.WHITE;
	protected HandleMode handleMode = HandleMode.Changing;
	protected ModifyMode modifyMode = ModifyMode.None;
	protected Rect drawRect;
	protected RectF cropRect;
	protected RectF imageRect;
	protected Matrix matrix;
	private boolean focused;
	private boolean maintainAspectRatio;

	public HighlightView(View ctx) {
		viewContext = ctx;
		float density = ctx.getResources().getDisplayMetrics().density;
		outlineWidth = 2F * density;
		outlinePaint.setStyle(Paint.Style.STROKE);
		outsidePaint.setColor(0x88000000);
		handlePaint.setColor(highlightColor);
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		// The matrix is copied, so later changes to the caller's matrix do not move the box.
		this.matrix = new Matrix(m);
		// cropRect is held by reference, so when the caller passes highlight.cropRect back on
		// relayout the user's edits survive.
		this.cropRect = cropRect;
		this.imageRect = new RectF(imageRect);
		this.maintainAspectRatio = maintainAspectRatio;
		drawRect = computeLayout();
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setFocus(boolean focus) {
		focused = focus;
	}

	public void setMode(ModifyMode mode) {
		if (mode != modifyMode) {
			modifyMode = mode;
			viewContext.invalidate();
		}
	}

	// 裁剪区域（图片像素）
	public Rect getCropRect() {
		// Fractions are cut off, e.g. a left edge of 100.7 becomes 100.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	// 图片坐标的裁剪框映射到屏幕
	protected Rect computeLayout() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	public void invalidate() {
		drawRect = computeLayout();
	}

	protected void draw(Canvas canvas) {
		outlinePaint.setStrokeWidth(outlineWidth);
		// An unfocused box is only outlined in black, without dimming or handles.
		if (!hasFocus()) {
			outlinePaint.setColor(Color.BLACK);
			canvas.drawRect(drawRect, outlinePaint);
			return;
		}
		Rect view = new Rect();
		viewContext.getDrawingRect(view);
		// Four bands dim everything outside the box: full-width above and below, then left and
		// right strips between its top and bottom, so no area is painted twice.
		canvas.drawRect(view.left, view.top, view.right, drawRect.top, outsidePaint);
		canvas.drawRect(view.left, drawRect.bottom, view.right, view.bottom, outsidePaint);
		canvas.drawRect(view.left, drawRect.top, drawRect.left, drawRect.bottom, outsidePaint);
		canvas.drawRect(drawRect.right, drawRect.top, view.right, drawRect.bottom, outsidePaint);
		outlinePaint.setColor(highlightColor);
		canvas.drawRect(drawRect, outlinePaint);
		if (handleMode == HandleMode.Always || (handleMode == HandleMode.Changing && modifyMode == ModifyMode.Grow)) {
			drawHandles(canvas);
		}
	}

	// 四条边中点的圆点
	protected void drawHandles(Canvas canvas) {
		float radius = outlineWidth * 4;
		float cx = drawRect.centerX();
		float cy = drawRect.centerY();
		canvas.drawCircle(drawRect.left, cy, radius, handlePaint);
		canvas.drawCircle(drawRect.right, cy, radius, handlePaint);
		canvas.drawCircle(cx, drawRect.top, radius, handlePaint);
		canvas.drawCircle(cx, drawRect.bottom, radius, handlePaint);
	}

	public int getHit(float x, float y) {
		// An edge bit is set when the point is within 24 px of that edge and inside its extended
		// span; near a corner two bits combine with GROW_NONE, e.g. 1|2|8 = 11 for top-left.
		Rect r = computeLayout();
		boolean inY = y >= r.top - HIT_TOLERANCE && y < r.bottom + HIT_TOLERANCE;
		boolean inX = x >= r.left - HIT_TOLERANCE && x < r.right + HIT_TOLERANCE;
		int hit = GROW_NONE;
		if (inY && Math.abs(r.left - x) < HIT_TOLERANCE) {
			hit |= GROW_LEFT;
		}
		if (inY && Math.abs(r.right - x) < HIT_TOLERANCE) {
			hit |= GROW_RIGHT;
		}
		if (inX && Math.abs(r.top - y) < HIT_TOLERANCE) {
			hit |= GROW_TOP;
		}
		if (inX && Math.abs(r.bottom - y) < HIT_TOLERANCE) {
			hit |= GROW_BOTTOM;
		}
		// Only a point that touches no edge and lies inside the box moves it; a point outside
		// every zone stays GROW_NONE.
		if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
			hit = MOVE;
		}
		return hit;
	}

	// 屏幕上的位移 (dx, dy)，edge 为 getHit 的结果
	void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		// Bitmap pixels per screen pixel; max(1, ...) avoids dividing by zero for a box under one
		// pixel wide. A 400 px box shown 200 px wide gives sx = 2.
		float sx = cropRect.width() / Math.max(1, r.width());
		float sy = cropRect.height() / Math.max(1, r.height());
		if (edge == MOVE) {
			moveBy(dx * sx, dy * sy);
			return;
		}
		// A left or right edge ignores vertical movement and a top or bottom edge ignores
		// horizontal movement, so only a corner resizes both ways.
		if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) {
			dx = 0;
		}
		if ((edge & (GROW_TOP | GROW_BOTTOM)) == 0) {
			dy = 0;
		}
		// growBy moves both sides at once, so the sign is flipped for left and top: dragging the
		// left edge 10 px left (dx = -10) grows each side by +10 screen pixels, scaled by sx.
		growBy(((edge & GROW_LEFT) != 0 ? -1 : 1) * dx * sx, ((edge & GROW_TOP) != 0 ? -1 : 1) * dy * sy);
	}

	void moveBy(float dx, float dy) {
		cropRect.offset(dx, dy);
		// Pushes the box back inside imageRect: right or down if it crossed the left or top, then
		// left or up if it crossed the right or bottom.
		cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
		cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
		drawRect = computeLayout();
		viewContext.invalidate();
	}

	// 以中心为准，各边向外扩 dx、dy（负数为缩小）
	void growBy(float dx, float dy) {
		if (maintainAspectRatio) {
			// A circle keeps its ratio by deriving one delta from the other; for a square box dy
			// equals dx.
			if (dx != 0) {
				dy = dx * cropRect.height() / cropRect.width();
			} else {
				dx = dy * cropRect.width() / cropRect.height();
			}
		}
		RectF r = new RectF(cropRect);
		r.inset(-dx, -dy);
		// A resize that would go under 25 bitmap pixels or beyond the image size is dropped whole,
		// not clamped.
		if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || r.width() > imageRect.width()
				|| r.height() > imageRect.height()) {
			return;
		}
		// A box that fits the image but sticks out on one side is shifted back inside, as in
		// moveBy.
		r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
		r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
		cropRect.set(r);
		drawRect = computeLayout();
		viewContext.invalidate();
	}
}
