/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (modified 3.0.x build, not
 * served by any registry). The bar sets of a BarChart and the bar width in X units.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends BarLineScatterCandleBubbleData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /** Bar width in X axis units (1 makes bars at neighbouring whole x touch). */
    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
