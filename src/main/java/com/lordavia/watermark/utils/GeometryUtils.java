/*
 * Plane distance helpers on PointF: straight-line distance between two points, and perpendicular
 * distance from a point to an infinite line.
 */
package com.lordavia.watermark.utils;

import android.graphics.PointF;

/**
 * 几何工具类.
 */
public class GeometryUtils {
    /**
     * 给出两点的距离
     *
     * @param pointA 开始点
     * @param pointB 结束点
     * @return 距离
     */
    public static final double distance(PointF pointA, PointF pointB) {
        // Example: (0,0) to (3,4) gives sqrt(9 + 16) = 5.
        return Math.sqrt(Math.pow(pointB.x - pointA.x, 2.0) + Math.pow(pointB.y - pointA.y, 2.0));
    }

    public static final double pointToLineDistance(PointF lineStart, PointF lineEnd, PointF point) {
        // Cross product divided by line length; line (0,0)-(4,0) and point (1,3) give |1*0 - 3*4|
        // / 4 = 3. Equal endpoints make the divisor 0.
        double normalLength = Math.sqrt((lineEnd.x - lineStart.x) * (lineEnd.x - lineStart.x)
                + (lineEnd.y - lineStart.y) * (lineEnd.y - lineStart.y));
        double distance = Math.abs((point.x - lineStart.x) * (lineEnd.y - lineStart.y)
                        - (point.y - lineStart.y) * (lineEnd.x - lineStart.x))
                / normalLength;

        return distance;
    }
}
