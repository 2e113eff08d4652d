/*
 * Tests whether the first touch pointer lies in a rectangle, and places a view by summing layout
 * offsets up its View ancestors.
 */
package com.dordenor.doushang.template.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ViewUtils {

    public static boolean isInButton(MotionEvent event, RectF mButtonBounds) {
        float minX = mButtonBounds.left;
        float maxX = mButtonBounds.right;
        float minY = mButtonBounds.top;
        float maxY = mButtonBounds.bottom;

        // Edges are inclusive, and the event coordinates must share the bounds' space.
        return event.getX(0) >= minX
                && event.getX(0) <= maxX
                && event.getY(0) >= minY
                && event.getY(0) <= maxY;
    }

    public static Rect getRectInScreen(View view) {
        Rect rect = new Rect();
        final int w = view.getWidth();
        final int h = view.getHeight();
        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
        ViewParent p = view.getParent();
        // Stops at the first parent that is not a View, such as the window root; scroll and
        // translation are ignored. Example: left 10 inside a parent at left 20 gives 30.
        while (p instanceof View) {
            View parent = (View) p;
            p = parent.getParent();
            rect.left += parent.getLeft();
            rect.top += parent.getTop();
            rect.right = rect.left + w;
            rect.bottom = rect.top + h;
        }
        return rect;
    }

}
