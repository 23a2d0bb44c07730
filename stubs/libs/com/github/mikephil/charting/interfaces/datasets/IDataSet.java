/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet (modified
 * 3.0.x build, not served by any registry). What the stand-in charts read from any data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    boolean isHighlightEnabled();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();

    void setValueTextColor(int color);

    int getValueTextColor();

    /** Value text size in dp. */
    void setValueTextSize(float size);

    /** Value text size in pixels. */
    float getValueTextSize();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
