package com.dordenor.doushang.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

/**
 * Draws the crop area as a circle inscribed in the width of drawRect, and hit-tests against that
 * circle rather than the rectangle's edges.
 */
public class CircleHighlightView extends HighlightView {

    public CircleHighlightView(View ctx) {
        super(ctx);
    }

    protected void draw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        outlinePaint.setStrokeWidth(outlineWidth);
        // Without focus only a plain black rectangle is drawn, with no circle, dimming or handles.
        if (!hasFocus()) {
            outlinePaint.setColor(Color.BLACK);
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            viewContext.getDrawingRect(viewDrawingRect);
            // drawRect--裁剪的区域
            float r = (drawRect.right - drawRect.left) / 2;
            // Only the width sets the circle, so the height is ignored. For example, left 100 and
            // right 300 give r = 100 and a centre at (200, top + 100).
            path.addCircle(drawRect.left + r, drawRect.top + r, r, Path.Direction.CW);
            outlinePaint.setColor(highlightColor);
            // Darken everything outside the circle
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            // With the DIFFERENCE clip in place, this fill only darkens the area outside the
            // circle.
            canvas.drawRect(viewDrawingRect, outsidePaint);
            // The clip is removed first so that the outline stroke and the handles are not cut off
            // where they overlap the circle.
            canvas.restore();
            canvas.drawPath(path, outlinePaint);
            if (handleMode == HandleMode.Always ||
                (handleMode == HandleMode.Changing && modifyMode == ModifyMode.Grow)) {
                drawHandles(canvas);
            }
        }
    }

    // Returns a bitfield of the edges hit by the touch point.
    public int getHit(float x, float y) {
        // Result codes are 1 for outside, 32 for inside (move), or 1 combined with 2/4 and 8/16
        // near the outline.
        return getHitOnCircle(x, y);
    }

    // Handles motion (dx, dy) in screen space.
    // The "edge" parameter specifies which edges the user is dragging.
    void handleMotion(int edge, float dx, float dy) {
        // The layout gives the on-screen size used to scale screen deltas to image space. For
        // example, a cropRect 1000 wide shown 500 wide scales dx 10 to 20.
        Rect r = computeLayout();
        // 32: move the whole crop area
        if (edge == 32) {
            // Convert to image space before sending to moveBy().
            moveBy(dx * (cropRect.width() / r.width()),
                dy * (cropRect.height() / r.height()));
        } else {
            // 2 | 4: left or right edge
            if ((6 & edge) == 0) {
                // Horizontal motion is dropped unless a left or right edge is held.
                dx = 0;
            }

            // 8 | 16: top or bottom edge
            if ((0x18 & edge) == 0) {
                dy = 0;
            }

            // Convert to image space before sending to growBy().
            float xDelta = dx * (cropRect.width() / r.width());
            float yDelta = dy * (cropRect.height() / r.height());
            // The left and top edges negate the delta, so dragging outward always grows.
            // Horizontal growth applies only when |dx| >= |dy|, while vertical growth is always
            // applied.
            growBy((((edge & 2) != 0) ? -1 : 1)
                * ((!(Math.abs(dx) < Math.abs(dy))) ? xDelta : 0)
                , (((edge & 8) == 0) ? 1 : -1) * yDelta);
        }
    }

    /**
     * The circle is taken from the layout's width, matching how draw() builds it.
     */
    private int getHitOnCircle(float x, float y) {
        Rect r = computeLayout();
        int radius = (r.right - r.left) / 2;
        int pdx = r.left + radius;
        int pdy = r.top + radius;
        double diff = Math.sqrt((x - pdx) * (x - pdx)
            + (y - pdy) * (y - pdy));
        double ro = radius;
        // A band of 20 screen pixels on either side of the outline counts as an edge. With radius
        // 100, distances from 80 to 120 hit the edge.
        if (Math.abs(diff - ro) <= 20) {
            // Near the outline: 2 left / 4 right, 8 top / 16 bottom
            int r1 = 1;
            // A point exactly on the centre line counts as right (4), and likewise as bottom (16)
            // below.
            if (x < pdx) {
                r1 = r1 | 2;
            } else {
                r1 = r1 | 4;
            }

            if (y < pdy) {
                r1 = r1 | 8;
            } else {
                r1 = r1 | 0x10;
            }

            return r1;
        } else if (diff > ro) {
            return 1;
        }

        if (diff < ro) {
            return 32;
        }

        return 1;
    }

}
