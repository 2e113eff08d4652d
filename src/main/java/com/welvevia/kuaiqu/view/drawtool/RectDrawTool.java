/*
 * A rectangle drawing tool built on EndDrawTool's start and end corner fields. setDrawPoint builds
 * the rectangle from touch events and marks it done on ACTION_UP. updateDrawTool drags the end
 * corner of an existing rectangle, and moveDrawTool shifts both corners by the finger's movement.
 * drawTool normalises the corners into left, top, right and bottom. It then draws a delete icon
 * centred on the top-right corner and a scale icon centred on the bottom-right corner. Coordinates
 * are in view space while a drag is in progress, and the canvas margins are subtracted when it
 * ends.
 */
package com.welvevia.kuaiqu.view.drawtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.utils.L;

/**
 * 矩形画笔工具
 */
public class RectDrawTool extends EndDrawTool {

	/**
	 * Normalised bounds, recomputed from the corners on every drawTool call. Between calls they
	 * can lag behind the corners.
	 */
	protected float leftX;
	protected float topY;
	protected float RightX;
	protected float BottomY;

	// 参考线画笔
	protected Paint mBorderPaint;
	protected Paint mGuidelinePaint;
	// 缩放图片
	private Bitmap rotateBitmap;
	// 删除图片
	private Bitmap deleteBitmap;

	private int mRotateBitmapWidth;
	private int mRotateBitmapHeight;
	private int mDeleteBitmapWidth;
	private int mDeleteBitmapHeight;

	// 缩放空间位置
	private RectF rotateRect;
	// 删除按钮位置
	private RectF deleteRect;

	/**
	 * getCircleRadius reports this value only after drawDoneFlag is set, and 0 before that.
	 */
	protected int circleRadius = 35;

	protected Context mContext;

	public RectDrawTool(Context context) {
		mContext = context;

		// Decoded once per tool. The cached sizes below fix the size of the icon rectangles.
		rotateBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon_scale);
		deleteBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon_delete);

		mRotateBitmapWidth = rotateBitmap.getWidth();
		mRotateBitmapHeight = rotateBitmap.getHeight();
		mDeleteBitmapWidth = deleteBitmap.getWidth();
		mDeleteBitmapHeight = deleteBitmap.getHeight();
		rotateRect = new RectF();
		deleteRect = new RectF();
	}

	public int getCircleRadius() {
		if (drawDoneFlag) {
			return circleRadius;
		} else {
			return 0;
		}
	}

	/**
	 * 画删除和缩放图标
	 */
	@Override
	public void drawTool(Canvas canvas) {

		// min and max normalise a drag in any direction. For example, start (300,200) and end
		// (100,50) give left 100, top 50, right 300 and bottom 200.
		leftX = Math.min(startX, endX);
		topY = Math.min(startY, endY);
		RightX = Math.max(startX, endX);
		BottomY = Math.max(startY, endY);

		// 画删除图标
		deleteRect.left = RightX - mDeleteBitmapWidth / 2;
		deleteRect.top = topY - mDeleteBitmapHeight / 2;
		deleteRect.right = RightX + mDeleteBitmapWidth / 2;
		deleteRect.bottom = topY + mDeleteBitmapHeight / 2;
		// The icon is drawn only when its left edge is past 2 pixels. With all corners still at 0,
		// the left edge is negative and nothing is drawn.
		if (deleteRect.left > 2) {
			canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
		}

		// 画缩放图标
		rotateRect.left = RightX - mRotateBitmapWidth / 2;
		rotateRect.top = BottomY - mRotateBitmapHeight / 2;
		rotateRect.right = RightX + mRotateBitmapWidth / 2;
		rotateRect.bottom = BottomY + mRotateBitmapHeight / 2;

		if (rotateRect.left > 2) {
			canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
		}

	}

	/**
	 * Draws two vertical and two horizontal lines at the thirds of the box. For example, left 0
	 * and right 300 put the vertical lines at x=100 and x=200. mGuidelinePaint must be non-null
	 * before this is called.
	 */
	private void drawRuleOfThirdsGuidelines(Canvas canvas, float left,
			float top, float right, float bottom) {

		float oneThirdCropWidth = (right - left) / 3;

		float x1 = left + oneThirdCropWidth;
		canvas.drawLine(x1, top, x1, bottom, mGuidelinePaint);
		float x2 = right - oneThirdCropWidth;
		canvas.drawLine(x2, top, x2, bottom, mGuidelinePaint);

		// Draw horizontal one-third gridlines
		float oneThirdCropHeight = (bottom - top) / 3;

		float y1 = top + oneThirdCropHeight;
		canvas.drawLine(left, y1, right, y1, mGuidelinePaint);
		float y2 = bottom - oneThirdCropHeight;
		canvas.drawLine(left, y2, right, y2, mGuidelinePaint);
	}

	@Override
	public void setDrawPoint(float x, float y, MotionEvent event) {

		// ACTION_DOWN collapses the rectangle to the touch point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = x;
			startY = y;
			endX = startX;
			endY = startY;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			endX = x;
			endY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On ACTION_UP, both corners move from view to canvas coordinates. For example, with a
			// left margin of 20, a drag from x=120 to x=320 stores startX 100 and endX 300.
			startX = startX - canvasMarginLeft;
			startY = startY - canvasMarginTop;
			endX = x - canvasMarginLeft;
			endY = y - canvasMarginTop;
			drawDoneFlag = true;
		}
	}

	/**
	 * 更新画笔数据
	 */
	public void updateDrawTool(float startX, float startY, float endX,
			float endY, float x, float y, MotionEvent event) {

		// ACTION_DOWN takes the corners as given, already in canvas coordinates. ACTION_MOVE and
		// ACTION_UP convert only the touch point, so only the end corner follows the finger.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			this.endX = x - canvasMarginLeft;
			this.endY = y - canvasMarginTop;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.endX = x - canvasMarginLeft;
			this.endY = y - canvasMarginTop;
			drawDoneFlag = true;
		}
	}

	private float downX;
	private float downY;
	private float moveX;
	private float moveY;

	/**
	 * Uses the deltas between successive event positions rather than the x and y arguments, so the
	 * margins cancel out. For example, a down at x=50 followed by a move to x=58 shifts both X
	 * corners by 8, and 58 becomes the base for the next move.
	 */
	@Override
	public void moveDrawTool(float x, float y, MotionEvent event) {

		L.l("======Action:" + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveX = event.getX() - downX;
			moveY = event.getY() - downY;
			downX = event.getX();
			downY = event.getY();

			float tempStartX = startX;
			float tempEndX = endX;
			float tempStartY = startY;
			float tempEndY = endY;

			startX = tempStartX + moveX;
			endX = tempEndX + moveX;
			startY = tempStartY + moveY;
			endY = tempEndY + moveY;
		}

	}
}
