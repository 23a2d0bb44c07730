/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (the app uses a modified 3.0.x
 * build that no registry serves). Upstream's BaseDataSet / DataSet / BarLineScatterCandleBubbleDataSet
 * chain collapsed into one class: the entries, their min/max, colour, axis, highlight and value style.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IBarLineScatterCandleBubbleDataSet<T> {

    protected List<T> mValues;
    private final String mLabel;

    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    private int mColor = Color.rgb(140, 234, 255);
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mHighlightEnabled = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);

    private IValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = Utils.convertDpToPixel(9f);
    private boolean mDrawValues = true;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label == null ? "" : label;
        calcMinMax();
    }

    /** Replaces the entries (the list itself is kept) and recomputes the min/max. */
    public void setValues(List<T> values) {
        mValues = values == null ? new ArrayList<T>() : values;
        calcMinMax();
    }

    public List<T> getValues() {
        return mValues;
    }

    @Override
    public void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            if (e == null) {
                continue;
            }
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    /** Null keeps the current formatter. */
    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        if (formatter != null) {
            mValueFormatter = formatter;
        }
    }

    /**
     * With no formatter set, this stub builds one on the first call and keeps it. Its decimals
     * come from the Y range at that moment, so later data changes do not alter them: a largest
     * absolute Y of 150 gives 0 decimals, 42 gives 1, 3.5 gives 2, and no entries gives 0.
     * MPAndroidChart instead returns its shared default formatter, which shows one decimal.
     */
    @Override
    public IValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new DefaultValueFormatter(defaultDigits());
        }
        return mValueFormatter;
    }

    /** Decimals for the default formatter: fewer the larger the values. */
    private int defaultDigits() {
        float max = Math.max(Math.abs(mYMin), Math.abs(mYMax));
        if (mValues.isEmpty() || max >= 100f) {
            return 0;
        }
        return max >= 10f ? 1 : 2;
    }

    @Override
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    @Override
    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
