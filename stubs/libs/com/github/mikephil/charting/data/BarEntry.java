/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (modified 3.0.x build, not
 * served by any registry). A single bar: x position, height y and an optional data object.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
