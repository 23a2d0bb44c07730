/*
 * Builds, styles and feeds a chart view inside a given container, and leaves it to subclasses to
 * create the concrete chart, its data object and its data sets. Callers chain the setters to
 * record options, then call setData. The first setData finds or creates the chart, adds it to the
 * container and applies the recorded style once. Every setData drops empty series and then either
 * updates the existing data sets in place or rebuilds the data. Axis ranges, value-text style and
 * the one-shot animation are read on every render, but the rest of the style is read only when the
 * chart is created. When the delegate creates the chart it also registers for the chart's
 * gestures, clears highlights after non-tap gestures and forwards each event to an optional
 * listener.
 */
package com.zendalix.ac.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.widget.XYMarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * C is the chart view, D its data, T one data set and E one point. The bounds tie them together,
 * so a data set from createDataSet fits the data from createChartData and the chart that shows it.
 * The class adds views and drives the chart directly, so it is marked for UI-thread use.
 */
@UiThread
public abstract class BaseChartDelegate<C extends BarLineChartBase<D>,  //
        D extends BarLineScatterCandleBubbleData<T>,  //
        T extends IBarLineScatterCandleBubbleDataSet<E>,  //
        E extends Entry> implements OnChartGestureListener {

    /**
     * Whenever the chart is added, every other child of this container is removed first.
     */
    private ViewGroup mChartContainer;
    private ViewGroup.LayoutParams mChartLayoutParams;

    /**
     * Stays null until the first setData, so the zoom and viewport methods do nothing before then.
     */
    private C mChart;

    /**
     * Holds the animation last chosen by setAnimateable, so resetAnimateable can arm it again.
     */
    private AnimateType mAnimateableVal = AnimateType.Animate_None;
    /**
     * Holds the one-shot animation for the next render. afterRenderChart sets it back to
     * Animate_None, so Animate_X animates only the first non-empty render after it is armed.
     */
    private AnimateType mAnimateable = mAnimateableVal;

    private boolean mScaleEnable = false;
    private boolean mScaleXEnable = false;
    private boolean mScaleYEnable = false;

    /**
     * Read when the chart is created: true attaches an XYMarkerView, and false clears the chart's
     * marker.
     */
    private boolean mShowMarkerView = true;

    /**
     * Receives every gesture callback after this delegate's own handling; null means the events
     * are not forwarded.
     */
    private OnChartGestureListener listener;

    public void setChartGestureListener(OnChartGestureListener listener) {
        this.listener = listener;
    }

    public enum AnimateType {
        Animate_None, Animate_X, Animate_Y, Animate_XY
    }

    /**
     * Read only at chart creation; the chart shows this text after renderEmptyChart clears it.
     */
    private String mNoDataText = "";
    private int mNoDataTextColor = Color.WHITE;
    private float mNoDataTextSize = 20f;

    private boolean mShowYAxisGridLine = true;
    private boolean mShowYAxisLine = true;
    private int mYAxisGridLineColor = Color.WHITE;
    private int mYAxisLineColor = Color.WHITE;
    private boolean mYAxisGridLineDashEnbale = true;
    private boolean mYAxisLineDashEnable = true;
    private float mYAxisGridLineWidth = 1f;
    private float mYAxisLineWidth = 1f;
    private boolean mShowYAxisLabels = true;
    private int mYAxisLabelTextColor = Color.WHITE;
    private float mYAxisLabelTextSize = 11f;
    private int mYAxisLabelsMaxCount = 10;
    /**
     * The Y minimum has three modes. Auto lets the chart compute it. Otherwise, fixed uses
     * mYAxisMinimum and not fixed uses the data set's own minimum.
     */
    private boolean mYAxisMinimumAuto = true;
    private boolean mYAxisMinimumFixed = false;
    private float mYAxisMinimum = 0f;

    private boolean mShowXAxisGridLine = true;
    private boolean mShowXAxisLine = true;
    private int mXAxisGridLineColor = Color.WHITE;
    private int mXAxisLineColor = Color.WHITE;
    private boolean mXAxisGridLineDashEnbale = true;
    private boolean mXAxisLineDashEnable = true;
    private float mXAxisGridLineWidth = 1f;
    private float mXAxisLineWidth = 1f;
    private boolean mShowXAxisLabels = true;
    private int mXAxisLabelTextColor = Color.WHITE;
    private float mXAxisLabelTextSize = 11f;
    private int mXAxisLabelsMaxCount = 10;
    /**
     * With auto off, a negative bound means the computed value is kept, so the -1 defaults leave
     * both ends computed until they are set.
     */
    private boolean mXAxisMaxMinimumAuto = true;
    private float mXAixsMaximum = -1f;
    private float mXAxisMinimum = -1f;
    private float mXAxisLabelRotationAngle = 0f;

    /**
     * Used here only as a gate: highlights are cleared at gesture end only when both this flag and
     * the next are true.
     */
    private boolean mDrawHighLightIndicator = false;
    private boolean mDismissHighLightOnGestureEnd = true;

    /**
     * Unlike the axis style, these value-text settings go onto the chart data on every render.
     */
    private float mAxisValueTextSize = 11f;
    private boolean mShowAxisValueText = false;
    private int mAxisValueTextColor = Color.WHITE;

    private IValueFormatter mAxisValueFormat;
    /**
     * Besides formatting, the X formatter decides whether setupTheXAxisLabels loads labels,
     * because it fills only an IndexAxisValueFormatter.
     */
    private IAxisValueFormatter mXAxisLabelFormat;
    private IAxisValueFormatter mYAxisLabelFormat;

    /**
     * Only stores the container and layout params; no view exists until the first setData.
     */
    public BaseChartDelegate(@NonNull ViewGroup container, @NonNull ViewGroup.LayoutParams lp) {
        mChartContainer = container;
        mChartLayoutParams = lp;
    }

    /// base API ///

    public final BaseChartDelegate setAnimateable(@NonNull AnimateType val) {
        // Setting both fields arms the animation for the next render and remembers the choice for
        // resetAnimateable.
        mAnimateableVal = val;
        mAnimateable = val;
        return this;
    }

    public final BaseChartDelegate resetAnimateable() {
        // Arms the last chosen animation again after afterRenderChart has cleared it.
        mAnimateable = mAnimateableVal;
        return this;
    }

    /**
     * Sets both axes too, as the chart's own setter does; a per-axis setter called after it changes
     * that axis alone.
     */
    public BaseChartDelegate setScaleEnable(boolean scaleEnable) {
        mScaleEnable = scaleEnable;
        mScaleXEnable = scaleEnable;
        mScaleYEnable = scaleEnable;
        return this;
    }

    /**
     * The scale flags are read only in styleTheChartView, so they change only a chart that has not
     * been created yet.
     */
    public BaseChartDelegate setScaleXEnable(boolean scaleXEnable) {
        mScaleXEnable = scaleXEnable;
        return this;
    }

    public BaseChartDelegate setScaleYEnable(boolean scaleYEnable) {
        mScaleYEnable = scaleYEnable;
        return this;
    }

    public BaseChartDelegate setShowMarkerView(boolean showMarkerView) {
        mShowMarkerView = showMarkerView;
        return this;
    }

    /**
     * This setter and the no-data colour and size setters take effect only if called before the
     * first setData creates the chart.
     */
    public BaseChartDelegate setNoDataText(String val) {
        mNoDataText = val;
        return this;
    }

    public BaseChartDelegate setNoDataTextColor(int val) {
        mNoDataTextColor = val;
        return this;
    }

    public BaseChartDelegate setNoDataTextSize(float val) {
        mNoDataTextSize = val;
        return this;
    }

    /**
     * Put on the left axis at chart creation only; a later call leaves an existing chart
     * unchanged.
     */
    public BaseChartDelegate setYAxisLabelFormat(IAxisValueFormatter format) {
        mYAxisLabelFormat = format;
        return this;
    }

    public BaseChartDelegate setXAxisLabelFormat(IAxisValueFormatter format) {
        mXAxisLabelFormat = format;
        return this;
    }

    /**
     * Re-applied by styleTheChartData on every render, so it can change between setData calls.
     */
    public BaseChartDelegate setAxisValueFormat(IValueFormatter format) {
        mAxisValueFormat = format;
        return this;
    }

    /**
     * The grid, axis-line and label setters from here to the X range setters are read only when
     * styleTheChartView runs at chart creation.
     */
    public BaseChartDelegate setShowYAxisGridLine(boolean showYAxisGridLine) {
        mShowYAxisGridLine = showYAxisGridLine;
        return this;
    }

    public BaseChartDelegate setShowYAxisLine(boolean showYAxisLine) {
        mShowYAxisLine = showYAxisLine;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineColor(int yAxisGridLineColor) {
        mYAxisGridLineColor = yAxisGridLineColor;
        return this;
    }

    public BaseChartDelegate setYAxisLineColor(int yAxisLineColor) {
        mYAxisLineColor = yAxisLineColor;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineDashEnbale(boolean yAxisGridLineDashEnbale) {
        mYAxisGridLineDashEnbale = yAxisGridLineDashEnbale;
        return this;
    }

    public BaseChartDelegate setYAxisLineDashEnable(boolean yAxisLineDashEnable) {
        mYAxisLineDashEnable = yAxisLineDashEnable;
        return this;
    }

    public BaseChartDelegate setYAxisGridLineWidth(float yAxisGridLineWidth) {
        mYAxisGridLineWidth = yAxisGridLineWidth;
        return this;
    }

    public BaseChartDelegate setYAxisLineWidth(float yAxisLineWidth) {
        mYAxisLineWidth = yAxisLineWidth;
        return this;
    }

    public BaseChartDelegate setShowYAxisLabels(boolean showYAxisLabels) {
        mShowYAxisLabels = showYAxisLabels;
        return this;
    }

    public BaseChartDelegate setYAxisLabelTextColor(int yAxisLabelTextColor) {
        mYAxisLabelTextColor = yAxisLabelTextColor;
        return this;
    }

    public BaseChartDelegate setYAxisLabelTextSize(float yAxisLabelTextSize) {
        mYAxisLabelTextSize = yAxisLabelTextSize;
        return this;
    }

    public BaseChartDelegate setYAxisLabelsMaxCount(int yAxisLabelsMaxCount) {
        mYAxisLabelsMaxCount = yAxisLabelsMaxCount;
        return this;
    }

    /**
     * False switches the Y minimum from computed to either fixed or data-derived, depending on
     * setYAxisMinimumFixed.
     */
    public BaseChartDelegate setYAxisMinimumAuto(boolean yAxisMinimumAuto) {
        mYAxisMinimumAuto = yAxisMinimumAuto;
        return this;
    }

    /**
     * Has an effect only while the auto mode is off.
     */
    public BaseChartDelegate setYAxisMinimumFixed(boolean yAxisMinimuFixed) {
        mYAxisMinimumFixed = yAxisMinimuFixed;
        return this;
    }

    /**
     * Used only when auto is off and fixed is on; for example, 0 with both set pins the axis start
     * at 0.
     */
    public BaseChartDelegate setYAxisMinimum(float yAxisMinimum) {
        mYAxisMinimum = yAxisMinimum;
        return this;
    }

    public BaseChartDelegate setShowXAxisGridLine(boolean showXAxisGridLine) {
        mShowXAxisGridLine = showXAxisGridLine;
        return this;
    }

    public BaseChartDelegate setShowXAxisLine(boolean showXAxisLine) {
        mShowXAxisLine = showXAxisLine;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineColor(int xAxisGridLineColor) {
        mXAxisGridLineColor = xAxisGridLineColor;
        return this;
    }

    public BaseChartDelegate setXAxisLineColor(int xAxisLineColor) {
        mXAxisLineColor = xAxisLineColor;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineDashEnbale(boolean xAxisGridLineDashEnbale) {
        mXAxisGridLineDashEnbale = xAxisGridLineDashEnbale;
        return this;
    }

    public BaseChartDelegate setXAxisLineDashEnable(boolean xAxisLineDashEnable) {
        mXAxisLineDashEnable = xAxisLineDashEnable;
        return this;
    }

    public BaseChartDelegate setXAxisGridLineWidth(float xAxisGridLineWidth) {
        mXAxisGridLineWidth = xAxisGridLineWidth;
        return this;
    }

    public BaseChartDelegate setXAxisLineWidth(float xAxisLineWidth) {
        mXAxisLineWidth = xAxisLineWidth;
        return this;
    }

    public BaseChartDelegate setShowXAxisLabels(boolean showXAxisLabels) {
        mShowXAxisLabels = showXAxisLabels;
        return this;
    }

    public BaseChartDelegate setXAxisLabelTextColor(int xAxisLabelTextColor) {
        mXAxisLabelTextColor = xAxisLabelTextColor;
        return this;
    }

    public BaseChartDelegate setXAxisLabelTextSize(float xAxisLabelTextSize) {
        mXAxisLabelTextSize = xAxisLabelTextSize;
        return this;
    }

    public BaseChartDelegate setXAxisLabelsMaxCount(int xAxisLabelsMaxCount) {
        mXAxisLabelsMaxCount = xAxisLabelsMaxCount;
        return this;
    }

    /**
     * Given to the X axis in degrees, as the library takes it, and only at creation.
     */
    public BaseChartDelegate setXAxisLabelRotationAngle(float xAxisLabelRotationAngle) {
        mXAxisLabelRotationAngle = xAxisLabelRotationAngle;
        return this;
    }

    /**
     * Read on every render by setupTheXAxisMaxMinimum, together with the two bounds below.
     */
    public BaseChartDelegate setXAxisMaxMinimumAuto(boolean xAxisMaxMinimumAuto) {
        mXAxisMaxMinimumAuto = xAxisMaxMinimumAuto;
        return this;
    }

    /**
     * A negative maximum, or one below the minimum, is ignored. For example, minimum 5 with
     * maximum 3 keeps the start at 5 and lets the chart compute the end.
     */
    public BaseChartDelegate setXAixsMaximum(float xAixsMaximum) {
        mXAixsMaximum = xAixsMaximum;
        return this;
    }

    public BaseChartDelegate setXAxisMinimum(float xAxisMinimum) {
        mXAxisMinimum = xAxisMinimum;
        return this;
    }

    /**
     * Does not switch highlighting on or off in the chart; it only allows highlights to be cleared
     * at gesture end.
     */
    public BaseChartDelegate setDrawHighLightedIndicator(boolean drawHighLightedIndicator) {
        mDrawHighLightIndicator = drawHighLightedIndicator;
        return this;
    }

    public BaseChartDelegate setDismissHighLightOnGestureEnd(boolean dimissHighLighOnGestureEnd) {
        mDismissHighLightOnGestureEnd = dimissHighLighOnGestureEnd;
        return this;
    }

    public BaseChartDelegate setAxisValueTextSize(float axisValueTextSize) {
        mAxisValueTextSize = axisValueTextSize;
        return this;
    }

    public BaseChartDelegate setShowAxisValueText(boolean showAxisValueText) {
        mShowAxisValueText = showAxisValueText;
        return this;
    }

    public BaseChartDelegate setAxisValueTextColor(int axisValueTextColor) {
        mAxisValueTextColor = axisValueTextColor;
        return this;
    }

    /// base API end ///

    private void initChartView() {
        // Reuse path: the chart exists but is no longer a child of the container, so the container
        // is emptied and the chart is added back without being restyled.
        if (mChart != null) {
            if (mChartContainer.indexOfChild(mChart) < 0) {
                mChartContainer.removeAllViews();
                mChartContainer.addView(mChart, mChartLayoutParams);
            }
            return;
        }

        // A view already in the container under R.id.chart_id is adopted as the chart as it
        // stands, with no styling and no gesture registration by this delegate.
        mChart = mChartContainer.findViewById(R.id.chart_id);
        if (mChart == null) {
            mChart = createChart(mChartContainer.getContext());
            // Without this registration, the gesture callbacks below, including highlight
            // dismissal, never run.
            mChart.setOnChartGestureListener(this);
            // The id lets the lookup above find this chart on a later pass.
            mChart.setId(R.id.chart_id);
            mChartContainer.removeAllViews();
            mChartContainer.addView(mChart, mChartLayoutParams);
            // This is the only call that applies the recorded style, so style set after creation
            // is not used.
            styleTheChartView();
        }
    }

    private void styleTheChartView() {
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        // With pinch zoom off, the chart scales X and Y separately, as the two scale flags allow.
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(mScaleEnable);
        mChart.setScaleXEnabled(mScaleXEnable);
        mChart.setScaleYEnabled(mScaleYEnable);
        mChart.setDrawBorders(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setClipValuesToContent(true);

        mChart.setBackgroundColor(Color.TRANSPARENT);

        mChart.setNoDataText(mNoDataText);
        mChart.setNoDataTextColor(mNoDataTextColor);
        mChart.setNoDataTextSize(mNoDataTextSize);

        // legend
        Legend legend = mChart.getLegend();
        // The legend is hidden no matter what the subclass data holds.
        legend.setEnabled(false);

        if (mShowMarkerView) {
            mChart.setDrawMarkers(true);
            XYMarkerView marker = new XYMarkerView(mChart.getContext());
            marker.setChartView(mChart);
            mChart.setMarker(marker);
        } else {
            mChart.setDrawMarkers(false);
            mChart.setMarker(null);
        }

        mChart.setCustomXAxisRenderer();
        // X Axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(mShowXAxisLabels);
        xAxis.setTextSize(mXAxisLabelTextSize);
        xAxis.setTextColor(mXAxisLabelTextColor);
        xAxis.setLabelCount(mXAxisLabelsMaxCount);
        xAxis.setLabelRotationAngle(mXAxisLabelRotationAngle);
        xAxis.setDrawGridLines(mShowXAxisGridLine);
        xAxis.setGridLineWidth(mXAxisGridLineWidth);
        xAxis.setGridColor(mXAxisGridLineColor);
        // Dashes and gaps of 10 each with phase 0; the else branch passes zero lengths.
        if (mXAxisGridLineDashEnbale) {
            xAxis.enableGridDashedLine(10, 10, 0);
        } else {
            xAxis.enableGridDashedLine(0, 0, 0);
        }
        xAxis.setDrawAxisLine(mShowXAxisLine);
        xAxis.setAxisLineWidth(mXAxisLineWidth);
        xAxis.setAxisLineColor(mXAxisLineColor);
        if (mXAxisLineDashEnable) {
            xAxis.enableAxisLineDashedLine(10, 10, 0);
        } else {
            xAxis.enableAxisLineDashedLine(0, 0, 0);
        }
        xAxis.setValueFormatter(mXAxisLabelFormat);
        // A granularity of 1 keeps labels at least one X unit apart, so index-based labels are not
        // repeated at fractional positions.
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);

        // Y Axis
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setEnabled(true);
        yAxisLeft.setTextSize(mYAxisLabelTextSize);
        yAxisLeft.setTextColor(mYAxisLabelTextColor);
        yAxisLeft.setDrawLabels(mShowYAxisLabels);
        yAxisLeft.setLabelCount(mYAxisLabelsMaxCount);
        // Adds 10 percent of the value range as padding above and below; a range of 0 to 100 gets
        // about 10 extra each way.
        yAxisLeft.setSpaceTop(10);
        yAxisLeft.setSpaceBottom(10);

        yAxisLeft.setDrawGridLines(mShowYAxisGridLine);
        yAxisLeft.setGridColor(mYAxisGridLineColor);
        yAxisLeft.setGridLineWidth(mYAxisGridLineWidth);
        if (mYAxisGridLineDashEnbale) {
            yAxisLeft.enableGridDashedLine(10, 10, 0);
        } else {
            yAxisLeft.enableGridDashedLine(0, 0, 0);
        }
        yAxisLeft.setDrawAxisLine(mShowYAxisLine);
        yAxisLeft.setAxisLineColor(mYAxisLineColor);
        yAxisLeft.setAxisLineWidth(mYAxisLineWidth);
        if (mYAxisLineDashEnable) {
            yAxisLeft.enableAxisLineDashedLine(10, 10, 0);
        } else {
            yAxisLeft.enableAxisLineDashedLine(0, 0, 0);
        }
        // Granularity is off on Y, so a narrow range can still show fractional labels.
        yAxisLeft.setGranularityEnabled(false);
        yAxisLeft.setValueFormatter(mYAxisLabelFormat);

        YAxis yAxisRight = mChart.getAxisRight();
        // Only the left axis is used; everything Y-related above targets it.
        yAxisRight.setEnabled(false);

        mChart.setClipValuesToContent(false);
        mChart.setExtraTopOffset(10);
        mChart.setExtraBottomOffset(10);

        // Called last, so a subclass can override any default set above.
        styleTheChartExtra(mChart);
    }

    protected void styleTheChartExtra(@NonNull C chart) {
    }

    private void dismissHighLightOnGestureEnd() {
        // Passing null clears every current highlight.
        if (mDrawHighLightIndicator && mDismissHighLightOnGestureEnd) {
            mChart.highlightValues(null);
        }
    }

    /**
     * Returns -1 when the list is null or empty or the index is past its end; for example, three
     * colours with index 3 gives -1.
     */
    protected int getColorByIndex(List<Integer> colorList, int index) {
        if (colorList == null || colorList.isEmpty() || colorList.size() <= index) {
            return -1;
        }
        return colorList.get(index);
    }

    /**
     * Called at most once per delegate, only when the container holds no chart to reuse.
     */
    protected abstract C createChart(@NonNull Context context);

    private void styleTheChartData(@Nullable D data) {
        // Does nothing for null data. Otherwise the four value settings are applied, and then the
        // subclass hook runs.
        if (data != null) {
            data.setValueFormatter(mAxisValueFormat);
            data.setValueTextColor(mAxisValueTextColor);
            data.setValueTextSize(mAxisValueTextSize);
            data.setDrawValues(mShowAxisValueText);
            styleTheChartDataExtra(data);
        }
    }

    protected void styleTheChartDataExtra(@NonNull D data) {
    }

    /**
     * The index is the series' position after empty series are dropped, not its position in the
     * caller's list.
     */
    protected abstract void styleTheDataSet(@NonNull T dataSet, @NonNull ChartDataSet<E> chartDataSet, int index);

    /**
     * Receives only the first data set; renderChart adds the others with addDataSet.
     */
    protected abstract D createChartData(@NonNull T chartDataSet);

    /**
     * Called once per non-empty series, only on the rebuild path.
     */
    protected abstract T createDataSet(@NonNull List<E> list);

    private void setupTheXAxisLabels(@NonNull ChartDataSet<E> chartDataSet) {
        XAxis xAxis = mChart.getXAxis();
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        // Labels are loaded only into an IndexAxisValueFormatter; any other formatter is left as
        // it is.
        if (formatter instanceof IndexAxisValueFormatter) {
            IndexAxisValueFormatter indexAxisValueFormatter = (IndexAxisValueFormatter) formatter;
            List<String> xAxisLabels = chartDataSet.getXAxisLabels();
            if (xAxisLabels != null && !xAxisLabels.isEmpty()) {
                // A non-empty label list is copied into an array; a null or empty list sets null
                // values instead.
                indexAxisValueFormatter.setValues(xAxisLabels.toArray(new String[xAxisLabels.size()]));
            } else {
                indexAxisValueFormatter.setValues(null);
            }
            indexAxisValueFormatter.setValueCount(chartDataSet.getXAxisLabelsCount());
        }
    }

    private void renderEmptyChart(@NonNull ChartDataSet<E> chartDataSet) {
        // The labels are updated before clearing, so the old labels do not stay on the formatter.
        // This path skips afterRenderChart, so an armed animation waits for the next non-empty
        // render.
        setupTheXAxisLabels(chartDataSet);
        mChart.clear();
    }

    private void renderChart(@NonNull ChartDataSet<E> chartDataSet, @NonNull List<List<E>> validSeriesVals) {
        try {
            // The axis ranges are set before the data, so the following notify or setData call
            // works with the new limits.
            setupTheYAxisMaxMinimum(mChart.getAxisLeft(), chartDataSet);
            setupTheXAxisMaxMinimum(mChart.getXAxis(), chartDataSet);
            D data = mChart.getData();
            // When the number of series matches, for example two before and two now, each existing
            // data set gets the new values in place. A count change, for example two to three,
            // rebuilds the whole data object.
            if (data != null && data.getDataSetCount() == validSeriesVals.size()) {
                // same number of series: update the existing data sets in place
                for (int i = 0, count = data.getDataSetCount(); i < count; i++) {
                    List<E> vals = validSeriesVals.get(i);
                    // The cast below requires each data set to extend DataSet; another data set
                    // type would throw ClassCastException.
                    T dataSet = data.getDataSetByIndex(i);
                    styleTheDataSet(dataSet, chartDataSet, i);
                    ((DataSet) dataSet).setValues(vals);
                }
                styleTheChartData(data);
                setupTheXAxisLabels(chartDataSet);
                // The data recalculates its own ranges first, and then the chart recomputes its
                // axes from them.
                data.notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                // Discarding the old data here means the loop builds a fresh object from the first
                // series.
                data = null;
                for (int i = 0, count = validSeriesVals.size(); i < count; i++) {
                    List<E> vals = validSeriesVals.get(i);
                    T dataSet = createDataSet(vals);
                    styleTheDataSet(dataSet, chartDataSet, i);
                    if (data == null) {
                        data = createChartData(dataSet);
                    } else {
                        data.addDataSet(dataSet);
                    }
                }
                styleTheChartData(data);
                setupTheXAxisLabels(chartDataSet);
                mChart.setData(data);
            }
        } finally {
            // In finally, so the invalidate or animation and the reset of the one-shot animation
            // happen even if a subclass hook throws.
            afterRenderChart(mChart);
        }
    }

    protected void afterRenderChart(@NonNull C chart) {
        // Animate_None just redraws; each other case animates the named axis for 600 ms.
        switch (mAnimateable) {
            case Animate_None: {
                chart.invalidate();
                break;
            }
            case Animate_X: {
                chart.animateX(600);
                break;
            }
            case Animate_Y: {
                chart.animateY(600);
                break;
            }
            case Animate_XY: {
                chart.animateXY(600, 600);
                break;
            }
            default:
                break;
        }
        // Disarms the animation, so later renders only redraw until setAnimateable or
        // resetAnimateable arms it again.
        mAnimateable = AnimateType.Animate_None;
    }

    protected void setupTheYAxisMaxMinimum(@NonNull YAxis yAxis, @NonNull ChartDataSet<E> chartDataSet) {
        // Only the minimum is handled here; the chart always computes the Y maximum. For example,
        // auto off, fixed off and a data minimum of 3.5 start the axis at 3.5.
        if (mYAxisMinimumAuto) {
            yAxis.resetAxisMinimum();
        } else {
            if (mYAxisMinimumFixed) {
                yAxis.setAxisMinimum(mYAxisMinimum);
            } else {
                yAxis.setAxisMinimum(chartDataSet.getMin());
            }
        }
    }

    protected void setupTheXAxisMaxMinimum(@NonNull XAxis xAxis, @NonNull ChartDataSet<E> chartDataSet) {
        // Auto mode resets both ends. Otherwise each bound is checked: minimum -1 with maximum 10
        // gives a computed start and an end at 10.
        if (mXAxisMaxMinimumAuto) {
            xAxis.resetAxisMaximum();
            xAxis.resetAxisMinimum();
        } else {
            if (mXAxisMinimum < 0) {
                xAxis.resetAxisMinimum();
            } else {
                xAxis.setAxisMinimum(mXAxisMinimum);
            }

            if (mXAixsMaximum < 0 || mXAixsMaximum < mXAxisMinimum) {
                xAxis.resetAxisMaximum();
            } else {
                xAxis.setAxisMaximum(mXAixsMaximum);
            }
        }
    }

    public final void setData(@NonNull ChartDataSet<E> chartDataSet) {
        // The chart must exist before the data is read, so it is found or created first.
        initChartView();
        List<List<E>> seriesVals = chartDataSet.getSeriesVals();
        boolean noData = true;
        if (seriesVals != null && !seriesVals.isEmpty()) {
            // Null and empty series are dropped; for example, four series with one empty and one
            // null leave two to render.
            List<List<E>> validSeriesVals = new ArrayList<>(seriesVals.size());
            for (List<E> vals : seriesVals) {
                if (vals != null && !vals.isEmpty()) {
                    validSeriesVals.add(vals);
                }
            }
            if (!validSeriesVals.isEmpty()) {
                noData = false;
                renderChart(chartDataSet, validSeriesVals);
            }
        }
        // Reached when the series list is null or empty, or when every series in it was empty.
        if (noData) {
            renderEmptyChart(chartDataSet);
        }
    }

    /**
     * Undoes all zoom and panning; does nothing before the first setData has created the chart.
     */
    public void resetZoomChart() {
        if (mChart != null) {
            mChart.fitScreen();
        }
    }

    /**
     * Zooms the chart by the given factors around the origin.
     *
     * @param scaleX
     * @param scaleY
     */
    public void zoomChart(float scaleX, float scaleY) {

        // The factors multiply the current scale; for example, 2 and 1 double the horizontal zoom
        // and leave the vertical zoom as it is.
        if (mChart != null) {
            mChart.zoom(scaleX, scaleY, 0, 0);
        }
    }

    /**
     * Drops viewport changes the chart has queued but not yet run; does nothing before a chart
     * exists.
     */
    public void clearAllViewportJobs() {
        if (mChart != null) {
            mChart.clearAllViewportJobs();
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        // Each gesture callback forwards to the listener only when one is set; only gesture end
        // adds a step of its own.
        if (listener != null) {
            listener.onChartGestureStart(me, lastPerformedGesture);
        }
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Single taps are left out, so a value picked by tapping stays highlighted, while drags
        // and other gestures clear it when both highlight flags allow.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            dismissHighLightOnGestureEnd();
        }

        if (listener != null) {
            listener.onChartGestureEnd(me, lastPerformedGesture);
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

        if (listener != null) {
            listener.onChartLongPressed(me);
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

        if (listener != null) {
            listener.onChartDoubleTapped(me);
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

        if (listener != null) {
            listener.onChartSingleTapped(me);
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        if (listener != null) {
            listener.onChartFling(me1, me2, velocityX, velocityY);
        }
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        if (listener != null) {
            listener.onChartScale(me, scaleX, scaleY);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

        if (listener != null) {
            listener.onChartTranslate(me, dX, dY);
        }
    }
}
