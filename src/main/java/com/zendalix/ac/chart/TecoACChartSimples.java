/*
 * Builds ready-styled chart delegates that fill a given FrameLayout: three bar charts and one line
 * chart, each set up with the same sequence of chained setters but different ranges, formatters
 * and highlight styles. Each factory makes its delegate with generateLayoutParams, applies two
 * chained setter statements, and returns the delegate. clearChartJobs lets callers drop a
 * delegate's pending viewport jobs and accepts null.
 */
package com.zendalix.ac.chart;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendalix.ac.R;
import com.zendalix.ac.utils.UIUtils;

public class TecoACChartSimples {

    /**
     * Does nothing for null; otherwise it forwards to clearAllViewportJobs on the given delegate.
     */
    public static void clearChartJobs(@Nullable BaseChartDelegate chartDelegate) {
        if (chartDelegate != null) {
            chartDelegate.clearAllViewportJobs();
        }
    }

    /**
     * Every chart fills its parent in both dimensions; a fresh params object is made on each call,
     * so no two delegates share one.
     */
    private static ViewGroup.LayoutParams generateLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Bar chart with an empty, transparent no-data text, Y animation, no zoom, and a hidden Y axis
     * pinned at 0. The fixed X range of -0.5 to 4.5 spans five slots, so bars at indices 0 to 4
     * sit centred with half a slot of margin at each end, matching the five-label limit. Labels
     * come from SimpleXAxisFormatter and bar values are drawn as integers.
     */
    public static BarChartDelegate createNodesNumBarChart(@NonNull FrameLayout parent) {
        BarChartDelegate barChartDelegate = new BarChartDelegate(parent, generateLayoutParams());
        barChartDelegate
                .setNoDataText("")
                .setNoDataTextColor(Color.TRANSPARENT)
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(false)

                .setShowMarkerView(false)

                .setShowYAxisLine(false)
                .setShowYAxisLabels(false)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11f)
                .setShowYAxisGridLine(false)
                .setYAxisGridLineDashEnbale(false)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0f)

                .setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13f)
                .setXAxisLabelsMaxCount(5)
                .setXAxisMaxMinimumAuto(false)
                .setXAxisMinimum(-0.5f)
                .setXAixsMaximum(4.5f)
                .setXAxisLabelFormat(new SimpleXAxisFormatter())

                .setShowAxisValueText(true)
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(13f)
                .setAxisValueFormat(new IntegerValueFormatter());
        // Bars take 40% of each slot; the highlight indicator is off with a transparent color and
        // is cleared when a gesture ends.
        barChartDelegate
                .setAxisBarWidthPercent(0.40f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return barChartDelegate;
    }

    /**
     * Line chart that shows the localized empty-chart text in white, animates along X and shows a
     * marker view. The Y axis has labels and dashed grid lines, the X bounds are automatic with up
     * to 12 labels from DateXAxisFormatter, and per-point value text is hidden.
     */
    public static LineChartDelegate createLineChart(@NonNull FrameLayout parent) {
        LineChartDelegate delegate = new LineChartDelegate(parent, generateLayoutParams());
        delegate
                .setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_X)
                .setScaleEnable(false)

                .setShowMarkerView(true)

                .setShowYAxisLine(false)
                .setShowYAxisLabels(true)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11f)
                .setShowYAxisGridLine(true)
                .setYAxisGridLineDashEnbale(true)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(false)

                .setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(11f)
                .setXAxisLabelsMaxCount(12)
                .setXAxisMaxMinimumAuto(true)
                .setXAxisLabelFormat(new DateXAxisFormatter())

                .setShowAxisValueText(false)
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(11f);

        // On highlight it draws a 20-wide vertical indicator with no horizontal one, a circle of
        // radius 4 with a hole of radius 2 at the value, and a 2-wide line from the value to the X
        // axis; the highlight goes away when the gesture ends.
        delegate
                .setAxisLineWidth(2f)
                .setHighLightIndicatoWidth(20f)
                .setHighLightIndicatorColor(Color.rgb(14, 187, 255))
                .setDrawHighLightVIndicator(true)
                .setDrawHighLightHIndicator(false)
                .setDrawHighLightedValueCircle(true)
                .setHighLightedValueCircleRadius(4f)
                .setDrawHighLightedValueCircleHole(true)
                .setHighLightedValueCircleHoleRadius(2f)
                .setDrawHighLightedValueLineToXAxis(true)
                .setHighLightedValueLineToXAxisWidth(2f)
                .setDismissHighLightOnGestureEnd(true);
        return delegate;
    }

    /**
     * Configured like the first bar chart, with these differences: localized empty text, a visible
     * X axis line, and seven slots from -0.5 to 6.5 for indices 0 to 6 with date labels.
     * YAxisValueFormatter shortens both the Y labels and the bar values, so a bar of 1500 shows as
     * 1.50K.
     */
    public static BarChartDelegate createPowerHistoryBarChart(@NonNull FrameLayout parent) {
        BarChartDelegate barChartDelegate = new BarChartDelegate(parent, generateLayoutParams());
        barChartDelegate
                .setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(false)

                .setShowMarkerView(false)

                .setShowYAxisLine(false)
                .setShowYAxisLabels(false)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11f)
                .setShowYAxisGridLine(false)
                .setYAxisGridLineDashEnbale(false)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0f)
                .setYAxisLabelFormat(new YAxisValueFormatter())

                .setShowXAxisLine(true)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13f)
                .setXAxisLabelsMaxCount(7)
                .setXAxisMaxMinimumAuto(false)
                .setXAxisMinimum(-0.5f)
                .setXAixsMaximum(6.5f)
                .setXAxisLabelFormat(new DateXAxisFormatter())

                .setShowAxisValueText(true)
                .setAxisValueFormat(new YAxisValueFormatter())
                .setAxisValueTextColor(Color.WHITE)
                .setAxisValueTextSize(13f);
        // Bars are wider here, 65% of each slot; the highlight is handled as in the first bar
        // chart.
        barChartDelegate
                .setAxisBarWidthPercent(0.65f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return barChartDelegate;
    }

    /**
     * Of the four charts this is the only one that allows zooming, and only along X. X bounds are
     * automatic with up to 10 index labels, the Y axis starts at 0 with dashed grid lines, and bar
     * values are not drawn.
     */
    public static BarChartDelegate createFFTBarChart(@NonNull FrameLayout parent) {
        BarChartDelegate barChartDelegate = new BarChartDelegate(parent, generateLayoutParams());
        barChartDelegate
                .setNoDataText(UIUtils.getString(R.string.empty_chart_tips_text))
                .setNoDataTextColor(Color.WHITE)
                .setNoDataTextSize(UIUtils.getDimensionPixelSize(R.dimen.x40))
                .setAnimateable(BaseChartDelegate.AnimateType.Animate_Y)
                .setScaleEnable(true)
                .setScaleXEnable(true)
                .setScaleYEnable(false)

                .setShowMarkerView(false)

                .setShowYAxisLine(false)
                .setShowYAxisLabels(true)
                .setYAxisLabelTextColor(Color.WHITE)
                .setYAxisLabelTextSize(11f)
                .setShowYAxisGridLine(true)
                .setYAxisGridLineDashEnbale(true)
                .setYAxisMinimumAuto(false)
                .setYAxisMinimumFixed(true)
                .setYAxisMinimum(0f)

                .setShowXAxisLine(false)
                .setShowXAxisGridLine(false)
                .setShowXAxisLabels(true)
                .setXAxisLabelTextColor(Color.WHITE)
                .setXAxisLabelTextSize(13f)
                .setXAxisLabelsMaxCount(10)
                .setXAxisMaxMinimumAuto(true)
                .setXAxisLabelFormat(new SimpleXAxisFormatter())

                .setShowAxisValueText(false)
        ;
        // Bars fill 80% of each slot, which leaves 20% as the gap between neighbours.
        barChartDelegate
                .setAxisBarWidthPercent(0.80f)
                .setDrawHighLightIndicator(false)
                .setHighLightIndicatorColor(Color.TRANSPARENT)
                .setDismissHighLightOnGestureEnd(true);
        return barChartDelegate;
    }
}
