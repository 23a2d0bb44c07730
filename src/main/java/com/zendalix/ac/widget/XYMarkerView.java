package com.zendalix.ac.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.zendalix.ac.R;

import java.text.DecimalFormat;

/**
 * Chart marker that shows the value of the highlighted entry above the point. Used on the line
 * charts (BaseChartDelegate).
 */
public class XYMarkerView extends MarkerView {

    private final TextView mContentTV;

    /**
     * Trailing zeros are dropped, so 2.50 shows as 2.5.
     */
    private final DecimalFormat mFormat = new DecimalFormat("#0.##");

    public XYMarkerView(Context context) {
        super(context, R.layout.layout_xy_marker_view);
        mContentTV = findViewById(R.id.marker_content_tv);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mContentTV.setText(e == null ? "" : mFormat.format(e.getY()));
        // super measures and lays out the marker with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred horizontally, drawn above the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
