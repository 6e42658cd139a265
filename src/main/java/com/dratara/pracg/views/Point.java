/*
 * Immutable pair of float coordinates used as the animated value type for PointEvaluator.
 */
package com.dratara.pracg.views;

/**
 * 动画用的坐标点，配合 PointEvaluator 在两点之间取值。
 */
public class Point {

    private final float x;
    private final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
