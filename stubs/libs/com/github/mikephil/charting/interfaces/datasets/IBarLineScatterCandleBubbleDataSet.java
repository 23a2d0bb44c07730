/*
 * Stand-in for MPAndroidChart's
 * com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet (modified 3.0.x
 * build, not served by any registry). A data set of a bar or line chart.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IBarLineScatterCandleBubbleDataSet<T extends Entry> extends IDataSet<T> {

    int getHighLightColor();
}
