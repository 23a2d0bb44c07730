/*
 * Line-chart variant of BaseChartDelegate. Its overrides build an MPAndroidChart LineChart,
 * LineData and LineDataSet, and styleTheDataSet applies colour, width, curve smoothing and
 * highlight options to each series. The chained setters only store options, which take effect when
 * styleTheDataSet reads them, so a later change reaches only data sets styled afterwards. The
 * vertical and horizontal highlight switches are also merged into the base's single highlight
 * flag.
 */
package com.zendalix.ac.chart;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zendalix.ac.bean.ChartDataSet;

import java.util.List;

@UiThread
public class LineChartDelegate extends BaseChartDelegate<LineChart, LineData, ILineDataSet, Entry> {
    /**
     * Stroke width of each series; it also sets the circle radius for one-point series, at 1.5
     * times this value.
     */
    private float mAxisLineWidth = 2f;
    private int mHighLightIndicatorColor = Color.rgb(23, 186, 251);
    /**
     * Width passed to setHighlightLineWidth for the highlight lines.
     */
    private float mHighLightIndicatoWidth = 20f;
    private boolean mDrawHighLightVIndicator = false;
    private boolean mDrawHighLightHIndicator = false;

    /**
     * Options for a marker circle, an optional hole and a line down to the x-axis at the
     * highlighted value; each is passed unchanged to the data set.
     */
    private boolean mDrawHighLightedValueCircle = false;
    private int mHighLightedValueCircleColor = Color.WHITE;
    private float mHighLightedValueCircleRadius = 4f;
    private boolean mDrawHighLightedValueCircleHole = false;
    private int mHighLightedValueCircleHoleColor = Color.WHITE;
    private float mHighLightedValueCircleHoleRadius = 2f;

    private boolean mDrawHighLightedValueLineToXAxis = false;
    private int mHighLightedValueLineToXAxisColor = Color.WHITE;
    private float mHighLightedValueLineToXAxisWidth = 2f;

    public LineChartDelegate(@NonNull ViewGroup container, @NonNull ViewGroup.LayoutParams layoutParams) {
        super(container, layoutParams);
    }

    public LineChartDelegate setAxisLineWidth(float width) {
        this.mAxisLineWidth = width;
        return this;
    }

    public LineChartDelegate setHighLightIndicatorColor(int color) {
        this.mHighLightIndicatorColor = color;
        return this;
    }

    public LineChartDelegate setHighLightIndicatoWidth(float width) {
        // 标记指示线宽
        mHighLightIndicatoWidth = width;
        return this;
    }

    public LineChartDelegate setDrawHighLightVIndicator(boolean draw) {
        // 设置是否显示标记的垂直线
        mDrawHighLightVIndicator = draw;
        // The base flag stays on while either direction is drawn: turning V off while H is on
        // keeps it true.
        super.setDrawHighLightedIndicator(draw || mDrawHighLightHIndicator);
        return this;
    }

    public LineChartDelegate setDrawHighLightHIndicator(boolean draw) {
        // 标记是否显示水平线
        mDrawHighLightHIndicator = draw;
        super.setDrawHighLightedIndicator(mDrawHighLightVIndicator || draw);
        return this;
    }

    public LineChartDelegate setDrawHighLightedValueCircle(boolean draw) {
        // 是否绘制交点位置处的标记圆点
        mDrawHighLightedValueCircle = draw;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleColor(int color) {
        mHighLightedValueCircleColor = color;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleRadius(float radius) {
        mHighLightedValueCircleRadius = radius;
        return this;
    }

    public LineChartDelegate setDrawHighLightedValueCircleHole(boolean draw) {
        // 是否绘制交点位置处的标记圆孔
        mDrawHighLightedValueCircleHole = draw;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleHoleColor(int color) {
        mHighLightedValueCircleHoleColor = color;
        return this;
    }

    public LineChartDelegate setHighLightedValueCircleHoleRadius(float radius) {
        mHighLightedValueCircleHoleRadius = radius;
        return this;
    }

    public LineChartDelegate setDrawHighLightedValueLineToXAxis(boolean draw) {
        // 是否绘制指向横坐标的交点指示线
        mDrawHighLightedValueLineToXAxis = draw;
        return this;
    }

    public LineChartDelegate setHighLightedValueLineToXAxisColor(int color) {
        mHighLightedValueLineToXAxisColor = color;
        return this;
    }

    public LineChartDelegate setHighLightedValueLineToXAxisWidth(float width) {
        mHighLightedValueLineToXAxisWidth = width;
        return this;
    }

    @Override
    protected LineChart createChart(@NonNull Context context) {
        return new LineChart(context);
    }

    @Override
    protected void styleTheDataSet(@NonNull ILineDataSet iDataSet, @NonNull ChartDataSet<Entry> dataSet, int lineIndex) {
        // The cast holds for data sets made by createDataSet, which builds LineDataSet instances.
        LineDataSet lineDataSet = (LineDataSet) iDataSet;

        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        int color = getColorByIndex(dataSet.getSeriesColors(), lineIndex);
        lineDataSet.setColor(color);
        lineDataSet.setLineWidth(mAxisLineWidth);
        // 設置曲線填充
        lineDataSet.setDrawCircles(false);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setCircleRadius(0f);
        lineDataSet.setDrawFilled(false);
        // Fill alpha and fill colour show only if filling is turned on; setDrawFilled(false) keeps
        // the series unfilled.
        lineDataSet.setFillAlpha(65);
        lineDataSet.setFillColor(Color.WHITE);
        lineDataSet.setDrawCircleHole(false);
        // Horizontal Bezier mode draws each series as smooth curves between its points.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        // Highlighting is enabled on the data set only when at least one indicator line is drawn,
        // matching the base flag set by the two setters.
        lineDataSet.setHighlightEnabled(mDrawHighLightHIndicator || mDrawHighLightVIndicator);
        lineDataSet.setHighlightLineWidth(mHighLightIndicatoWidth);
        lineDataSet.setHighLightColor(mHighLightIndicatorColor);
        // Each direction is drawn only when its own switch is on, independent of the other.
        lineDataSet.setDrawHorizontalHighlightIndicator(mDrawHighLightHIndicator);
        lineDataSet.setDrawVerticalHighlightIndicator(mDrawHighLightVIndicator);
        lineDataSet.setDrawHighLightedValueCircle(mDrawHighLightedValueCircle);
        lineDataSet.setHighLightedValueCircleColor(mHighLightedValueCircleColor);
        lineDataSet.setHighLightedValueCircleRadius(mHighLightedValueCircleRadius);
        lineDataSet.setDrawHighLightedValueCircleHole(mDrawHighLightedValueCircleHole);
        lineDataSet.setHighLightedValueCircleHoleColor(mHighLightedValueCircleHoleColor);
        lineDataSet.setHighLightedValueCircleHoleRadius(mHighLightedValueCircleHoleRadius);
        lineDataSet.setDrawHighLightedValueLineToXAxis(mDrawHighLightedValueLineToXAxis);
        lineDataSet.setHighLightedValueLineToXAxisColor(mHighLightedValueLineToXAxisColor);
        lineDataSet.setHighLightedValueLineToXAxisWidth(mHighLightedValueLineToXAxisWidth);

        // a single point draws no line, so show it as a circle
        if (dataSet.getSeriesVals().get(lineIndex).size() == 1) {
            // With the default width 2 the lone point becomes a circle of radius 3 in the series
            // colour; lineIndex must be a valid index into the series values.
            lineDataSet.setDrawCircles(true);
            lineDataSet.setCircleColor(color);
            lineDataSet.setCircleRadius(mAxisLineWidth * 1.5f);
        }
    }

    @Override
    protected LineData createChartData(@NonNull ILineDataSet lineDataSet) {
        return new LineData(lineDataSet);
    }

    @Override
    protected LineDataSet createDataSet(@NonNull List<Entry> items) {
        return new LineDataSet(items, "");
    }
}
