// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1-style API), which no registry serves: written from the app's callers.
package com.github.mikephil.charting.utils;

/** A point in pixels or values. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Always a new point here; MPAndroidChart takes these from a pool.
     */
    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /** Points are not pooled here, so there is nothing to give back. */
    public static void recycleInstance(MPPointF instance) {
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
