/*
 * Bar-chart variant of BaseChartDelegate. It overrides the base's factory methods to build an
 * MPAndroidChart BarChart, BarData and BarDataSet, and its styling methods to set bar width, value
 * labels above bars, series colours and highlighting. The builder-style setters return this so
 * they can be chained, and they store values that the overrides read when data sets are styled.
 */
package com.zendalix.ac.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zendalix.ac.bean.ChartDataSet;

import java.util.List;

public class BarChartDelegate extends BaseChartDelegate<BarChart, BarData, IBarDataSet, BarEntry> {
    /**
     * Bar width passed to BarData, in x-axis value units; its setter keeps it within (0, 1].
     */
    private float mAxisBarWidthPercent = 1f; // between 0.0 and 1.0, default 1.0
    private int mHighLightIndicatorColor = Color.rgb(23, 186, 251);
    private boolean mDrawHighLightIndicator = false;

    public BarChartDelegate(@NonNull ViewGroup container, @NonNull ViewGroup.LayoutParams layoutParams) {
        super(container, layoutParams);
    }

    public BarChartDelegate setAxisBarWidthPercent(float percent) {
        // Values above 1 are clamped to 1, and zero or negative values fall back to 0.85: 1.5
        // gives 1, -0.2 gives 0.85 and 0.5 is kept.
        if (percent > 1f) {
            percent = 1f;
        } else if (percent <= 0f) {
            percent = 0.85f;
        }
        mAxisBarWidthPercent = percent;
        return this;
    }

    public BarChartDelegate setHighLightIndicatorColor(int color) {
        mHighLightIndicatorColor = color;
        return this;
    }

    /**
     * Stores the flag both in the base and here, because styleTheDataSet reads the local copy for
     * each bar data set.
     */
    public BarChartDelegate setDrawHighLightIndicator(boolean draw) {
        super.setDrawHighLightedIndicator(draw);
        mDrawHighLightIndicator = draw;
        return this;
    }

    @Override
    protected BarChart createChart(@NonNull Context context) {
        return new BarChart(context);
    }

    @Override
    protected void styleTheChartExtra(@NonNull BarChart barChart) {
        barChart.setDrawValueAboveBar(true);
    }

    @Override
    protected void styleTheChartDataExtra(@NonNull BarData data) {
        data.setBarWidth(mAxisBarWidthPercent);
    }

    @Override
    protected void styleTheDataSet(@NonNull IBarDataSet iDataSet, @NonNull ChartDataSet<BarEntry> dataSet, int lineIndex) {
        // The cast holds for data sets made by createDataSet, which builds BarDataSet instances.
        BarDataSet barDataSet = (BarDataSet) iDataSet;
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(getColorByIndex(dataSet.getSeriesColors(), lineIndex));
        barDataSet.setHighlightEnabled(mDrawHighLightIndicator);
        barDataSet.setHighLightColor(mHighLightIndicatorColor);
    }

    @Override
    protected BarData createChartData(@NonNull IBarDataSet dataSet) {
        return new BarData(dataSet);
    }

    @Override
    protected BarDataSet createDataSet(@NonNull List<BarEntry> items) {
        return new BarDataSet(items, "");
    }
}
