/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.IMarker (modified 3.0.x build,
 * not served by any registry). A marker drawn by the chart at a highlighted value.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Offset of the marker's top-left corner from the highlighted point. */
    MPPointF getOffset();

    /** Offset to use when drawing at (posX, posY), adjusted so that the marker stays inside the chart. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Called before each draw with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
