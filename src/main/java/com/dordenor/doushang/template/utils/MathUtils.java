/*
 * Geometry helpers for hit-testing a view that may be scaled and rotated. Corner points come from
 * the view's layout bounds plus translation. They are scaled about the view centre, then rotated
 * about it. The four results are either returned as a ViewLeftTopRightBottomRealPoint or fed to an
 * angle-sum test against a touch point. The same corner order, left-top, left-bottom, right-top,
 * right-bottom, is used throughout.
 */
package com.dordenor.doushang.template.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dordenor.doushang.template.model.ViewLeftTopRightBottomRealPoint;

public class MathUtils {
    /**
     * Rotates srcPoint about newCenterPoint by degree using the 2D rotation matrix; with the y
     * axis pointing down, positive angles turn clockwise on screen, as View rotation does.
     * Example: (10,0) about (0,0) by 90 gives about (0,10).
     */
    public static PointF getNewPointWithDegree(PointF srcPoint, PointF newCenterPoint, double degree) {
        double resultX = (srcPoint.x - newCenterPoint.x) * Math.cos(degreeToRadian(degree))
                - (srcPoint.y - newCenterPoint.y) * Math.sin(degreeToRadian(degree)) + newCenterPoint.x;
        double resultY = (srcPoint.x - newCenterPoint.x) * Math.sin(degreeToRadian(degree))
                + (srcPoint.y - newCenterPoint.y) * Math.cos(degreeToRadian(degree)) + newCenterPoint.y;

        return new PointF((float) resultX, (float) resultY);
    }

    /**
     * Scales the offset from newCenterPoint, so (10,10) about (5,5) with scale 2 gives (15,15).
     */
    public static PointF getNewPointWithScale(PointF srcPoint, PointF newCenterPoint, double scale) {
        double resultX = (srcPoint.x - newCenterPoint.x) * scale;
        double resultY = (srcPoint.y - newCenterPoint.y) * scale;
        return new PointF((float) (resultX + newCenterPoint.x), (float) (resultY + newCenterPoint.y));
    }

    /**
     * 计算View的中心点
     */
    public static PointF getCenterPoint(View view) {
        // Width and height are ints, so halving truncates: a width of 5 adds 2, not 2.5.
        float x = view.getX() + view.getWidth() / 2;
        float y = view.getY() + view.getHeight() / 2;
        Log.d("zzd", "getCenterPoint===>cx:" + x + ",cy:" + y);
        return new PointF(x, y);
    }

    public static boolean calculateInRect(RectF rect, PointF point) {
        return calculatePoint(new PointF(rect.left, rect.top),
                new PointF(rect.left, rect.bottom),
                new PointF(rect.right, rect.top),
                new PointF(rect.right, rect.bottom),
                point
        );
    }

    /**
     * Each squared distance feeds the law of cosines to get the angle at target between two
     * corners, taken in the order lt-lb, lb-rt, rt-rb, rb-lt. The result is true when the four
     * angles sum to more than 2π. Example: the square (0,0),(0,2),(2,0),(2,2) with target (1,1)
     * gives 90+180+90+180 = 540 degrees. A target on a corner makes one distance zero, which turns
     * the angle into NaN and the result into false.
     */
    public static boolean calculatePoint(PointF lt, PointF lb, PointF rt, PointF rb, PointF target) {
        double A2 = Math.pow(target.x - lt.x, 2) + Math.pow(target.y - lt.y, 2);
        double B2 = Math.pow(target.x - lb.x, 2) + Math.pow(target.y - lb.y, 2);
        double C2 = Math.pow(target.x - rt.x, 2) + Math.pow(target.y - rt.y, 2);
        double D2 = Math.pow(target.x - rb.x, 2) + Math.pow(target.y - rb.y, 2);
        double a2 = Math.pow(lb.x - lt.x, 2) + Math.pow(lb.y - lt.y, 2);
        double b2 = Math.pow(lb.x - rt.x, 2) + Math.pow(lb.y - rt.y, 2);
        double c2 = Math.pow(rb.x - rt.x, 2) + Math.pow(rb.y - rt.y, 2);
        double d2 = Math.pow(rb.x - lt.x, 2) + Math.pow(rb.y - lt.y, 2);
        double degreeA = Math.acos((A2 + B2 - a2) / (2 * Math.pow(A2, 0.5) * Math.pow(B2, 0.5)));
        double degreeB = Math.acos((B2 + C2 - b2) / (2 * Math.pow(B2, 0.5) * Math.pow(C2, 0.5)));
        double degreeC = Math.acos((C2 + D2 - c2) / (2 * Math.pow(C2, 0.5) * Math.pow(D2, 0.5)));
        double degreeD = Math.acos((D2 + A2 - d2) / (2 * Math.pow(D2, 0.5) * Math.pow(A2, 0.5)));
        double anglecount = (degreeA + degreeB + degreeC + degreeD);
        if (2 * Math.PI < anglecount) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个点是否在View内部
     */
    public static boolean calculatePoint(View view, PointF target) {
        // getRotation() is in degrees, which getNewPointWithDegree converts to radians.
        double degree = view.getRotation();
        // Only one scale factor is applied to both axes, so unequal scales throw instead.
        if (view.getScaleX() != view.getScaleY()) {
            //使用了一个不变的缩放-》恒等变换-》保证XY缩放之后依然相等

            throw new RuntimeException("View's ScaleX does not equal ScaleY ");
        }
        double scale = view.getScaleX();
        PointF viewCenterPoint = getCenterPoint(view);

        /**
         * 点要先放大，然后再转动，逻辑上才正常，所以要先缩放，后旋转
         */
        PointF lt = getNewPointWithDegree(getNewPointWithScale(getLTPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF lb = getNewPointWithDegree(getNewPointWithScale(getLBPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF rt = getNewPointWithDegree(getNewPointWithScale(getRTPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF rb = getNewPointWithDegree(getNewPointWithScale(getRBPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        // Passes the corners in the same order as calculateInRect.
        boolean inRect = calculatePoint(lt, lb, rt, rb, target);
        return inRect;
    }
    /**
     * Repeats the corner transform of calculatePoint(View, PointF) but returns the corners; the
     * two must change together.
     */
    public static ViewLeftTopRightBottomRealPoint calculateViewRealPoint(View view) {
        ViewLeftTopRightBottomRealPoint realPoint=new ViewLeftTopRightBottomRealPoint();
        double degree = view.getRotation();
        if (view.getScaleX() != view.getScaleY()) {
            //使用了一个不变的缩放-》恒等变换-》保证XY缩放之后依然相等

            throw new RuntimeException("View's ScaleX does not equal ScaleY ");
        }

        double scale = view.getScaleX();
        PointF viewCenterPoint = getCenterPoint(view);

            /**
             * 点要先放大，然后再转动，逻辑上才正常，所以要先缩放，后旋转
             */
        PointF lt = getNewPointWithDegree(getNewPointWithScale(getLTPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF lb = getNewPointWithDegree(getNewPointWithScale(getLBPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF rt = getNewPointWithDegree(getNewPointWithScale(getRTPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        PointF rb = getNewPointWithDegree(getNewPointWithScale(getRBPoint(view), viewCenterPoint, scale), viewCenterPoint, degree);
        realPoint.left_top=lt;
        realPoint.left_bottom=lb;
        realPoint.right_top=rt;
        realPoint.right_bottom=rb;
        return realPoint;
    }
    /**
     * These are layout bounds in parent coordinates, moved by the translation; scale and rotation
     * are not included.
     */
    public static PointF getLTPoint(View view) {
        return new PointF(view.getX(), view.getY());
    }

    /**
     * getBottom() plus translationY equals getY() plus the height.
     */
    public static PointF getLBPoint(View view) {
        return new PointF(view.getX(), view.getBottom() + view.getTranslationY());
    }

    public static PointF getRTPoint(View view) {
        return new PointF(view.getRight() + view.getTranslationX(), view.getY());
    }

    public static PointF getRBPoint(View view) {
        return new PointF(view.getRight() + view.getTranslationX(), view.getBottom() + view.getTranslationY());
    }

    /**
     * Uses only the first pointer's position; the result is its straight-line distance to
     * centroid.
     */
    public static float diagonalLength(MotionEvent event, PointF centroid) {
        return (float) Math.hypot(event.getX(0) - centroid.x, event.getY(0) - centroid.y);
    }


    /**
     * Plain Euclidean distance between the two points, the same in either argument order.
     */
    public static float distance4PointF(PointF pF, PointF pS) {
        float disX = pS.x - pF.x;
        float disY = pS.y - pF.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * For example 180 becomes π and 90 becomes π/2; radianToDegree is the inverse.
     */
    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180;
    }

    public static double radianToDegree(double rad) {
        return rad * 180 / Math.PI;
    }
}
