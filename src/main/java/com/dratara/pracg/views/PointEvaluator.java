/*
 * TypeEvaluator that interpolates x and y separately in a straight line between two Points.
 */
package com.dratara.pracg.views;

import android.animation.TypeEvaluator;

/**
 * 按动画进度在起点和终点之间线性取点。
 */
public class PointEvaluator implements TypeEvaluator<Point> {

    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        // Example: fraction 0.25 from (0,0) to (100,40) gives (25,10); a new Point is made on each
        // call.
        return new Point(startValue.getX() + fraction * (endValue.getX() - startValue.getX()),
                startValue.getY() + fraction * (endValue.getY() - startValue.getY()));
    }
}
