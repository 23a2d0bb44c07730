/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (the app uses a modified
 * 3.0.x build that no registry serves). A plain mutable x/y pair; used as label anchors and marker offsets.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
