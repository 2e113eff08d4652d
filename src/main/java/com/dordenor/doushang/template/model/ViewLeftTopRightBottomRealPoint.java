/*
 * Four corner points of a view after its scale and rotation are applied.
 */
package com.dordenor.doushang.template.model;

import android.graphics.PointF;

public class ViewLeftTopRightBottomRealPoint {
    public PointF left_top;
    public PointF left_bottom;
    public PointF right_top;
    public PointF right_bottom;

}
