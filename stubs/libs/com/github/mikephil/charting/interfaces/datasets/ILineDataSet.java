/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet as
 * changed in the app's modified 3.0.x build (no registry serves it): the line style plus the fork's
 * highlighted-point style (circle, hole, line down to the X axis).
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IBarLineScatterCandleBubbleDataSet<Entry> {

    LineDataSet.Mode getMode();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    float getHighlightLineWidth();

    boolean isVerticalHighlightIndicatorEnabled();

    boolean isHorizontalHighlightIndicatorEnabled();

    boolean isDrawHighLightedValueCircle();

    int getHighLightedValueCircleColor();

    float getHighLightedValueCircleRadius();

    boolean isDrawHighLightedValueCircleHole();

    int getHighLightedValueCircleHoleColor();

    float getHighLightedValueCircleHoleRadius();

    boolean isDrawHighLightedValueLineToXAxis();

    int getHighLightedValueLineToXAxisColor();

    float getHighLightedValueLineToXAxisWidth();
}
