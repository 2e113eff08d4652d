/*
 * Places each child only by its left and top margins, so a child's position lives in its
 * MarginLayoutParams, which dragging rewrites. Scale and rotation live on the child view itself.
 * Touches pass through to the children until edit mode is on and a selected child is either
 * dragged past touch slop or touched by a second finger; the container then takes the gesture.
 * selectedIndex and the down point are shared by interception, touch handling and border drawing.
 */
package com.dordenor.doushang.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The editor's board: each child sits at its left and top margins. In edit mode the selected
 * child has a border; one finger drags a child, two fingers scale and rotate it.
 */
public class CustomImgContainer extends ViewGroup {
	private final Paint borderPaint = new Paint();
	private final int touchSlop;
	private boolean isEditMode;
	/**
	 * -1 means no selection. An index past the last child also draws nothing, because getChildAt
	 * returns null there.
	 */
	private int selectedIndex = -1;
	/**
	 * downX/downY hold the latest down point and serve both for the slop test and as the drag
	 * anchor; a startDist of 0 means no two-finger gesture is in progress.
	 */
	private float downX, downY, startDist, startAngle, startScale, startRotation;
	private int startLeft, startTop;
	/**
	 * True once the drag anchor has been captured for the finger now down.
	 */
	private boolean dragging;

	public CustomImgContainer(Context context) {
		this(context, null);
	}

	public CustomImgContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#fe7c09"));
		borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		invalidate();
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxW = 0, maxH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured against the full spec with nothing counted as used, so each
			// may be as large as the container allows.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// The size is the farthest right or bottom edge any child reaches, and right and
			// bottom margins are ignored: a leftMargin of 100 with a width of 200 gives 300.
			maxW = Math.max(maxW, lp.leftMargin + child.getMeasuredWidth());
			maxH = Math.max(maxH, lp.topMargin + child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(Math.max(maxW, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(maxH, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Layout is relative to the container's own origin and ignores padding. Scale and
			// rotation are view transforms, so the laid-out box stays unscaled.
			child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + child.getMeasuredWidth(),
					lp.topMargin + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn after the children so it sits over them.
		super.dispatchDraw(canvas);
		View child = isEditMode && selectedIndex >= 0 ? getChildAt(selectedIndex) : null;
		if (child != null) {
			canvas.save();
			// Rotating the canvas about the child's centre matches the child's own rotation while
			// its pivot is the default centre.
			canvas.rotate(child.getRotation(), (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
			// dx and dy widen the box by half of the scaled growth on each side: a width of 100 at
			// scale 1.5 gives a dx of 25.
			float dx = child.getWidth() * (child.getScaleX() - 1) / 2, dy = child.getHeight() * (child.getScaleY() - 1) / 2;
			canvas.drawRect(child.getLeft() - dx, child.getTop() - dy, child.getRight() + dx, child.getBottom() + dy, borderPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEditMode) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A down only records the point and the selection and returns false, so the children
			// still receive it for their own clicks.
			selectChildAt(ev.getX(), ev.getY());
			dragging = false;
			return false;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent, which never sees
		// that ACTION_DOWN. For this reason the drag is anchored on the first move.
		return selectedIndex >= 0 && (ev.getPointerCount() > 1 || Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEditMode) return false;
		int action = ev.getActionMasked();
		// A down reaches this point directly only when no child took it.
		if (action == MotionEvent.ACTION_DOWN) selectChildAt(ev.getX(), ev.getY());
		View child = selectedIndex >= 0 ? getChildAt(selectedIndex) : null;
		if (child == null) return false;
		// Baselines are taken only when the second finger lands; a third finger changes nothing.
		if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
			startDist = distance(ev);
			startAngle = angle(ev);
			startScale = child.getScaleX();
			startRotation = child.getRotation();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (ev.getPointerCount() > 1 && startDist > 0) {
				// Scale follows the ratio of finger distances, with a floor of 0.2: a start
				// distance of 200 at scale 1 and a distance of 300 now give 1.5. Rotation adds the
				// change in the angle between pointers 0 and 1.
				float scale = Math.max(0.2f, startScale * distance(ev) / startDist);
				child.setScaleX(scale);
				child.setScaleY(scale);
				child.setRotation(startRotation + angle(ev) - startAngle);
			} else if (ev.getPointerCount() == 1) {
				// The anchor is the child's current left and top, which equal its margins after
				// layout. Each move adds its total offset to the anchor rather than accumulating
				// steps.
				if (!dragging) {
					dragging = true;
					downX = ev.getX();
					downY = ev.getY();
					startLeft = child.getLeft();
					startTop = child.getTop();
				}
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				lp.leftMargin = startLeft + (int) (ev.getX() - downX);
				lp.topMargin = startTop + (int) (ev.getY() - downY);
				// Setting the params again requests a new layout, which moves the child.
				child.setLayoutParams(lp);
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			// Clearing startDist stops scaling. Clearing dragging makes the remaining finger
			// re-anchor on its next move instead of jumping.
			startDist = 0;
			dragging = false;
		}
		// Returning true keeps the gesture coming, even for events that changed nothing.
		return true;
	}

	private void selectChildAt(float x, float y) {
		downX = x;
		downY = y;
		// The search starts at the last child, the one drawn on top. Hit tests use layout bounds
		// and ignore scale and rotation, and a miss keeps the previous selection.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View c = getChildAt(i);
			if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
				setSelectedIndex(i);
				return;
			}
		}
	}

	private static float distance(MotionEvent ev) {
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}

	private static float angle(MotionEvent ev) {
		return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Every child gets MarginLayoutParams, which measuring, layout and dragging all cast to.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
