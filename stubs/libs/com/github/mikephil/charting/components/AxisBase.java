/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the app uses a
 * modified 3.0.x build that no registry serves). Axis settings, range and the computed label
 * entries (public fields read and written by the project's CustomXAxisRender).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase extends ComponentBase {

    /** Label positions in values; only the first mEntryCount slots are valid. */
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;
    /** Decimal digits the label step needs; used by the default formatter. */
    public int mDecimals;

    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    public float mAxisRange = 0f;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;

    private IAxisValueFormatter mAxisValueFormatter;
    private final DefaultAxisValueFormatter mDefaultFormatter = new DefaultAxisValueFormatter(0);

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private boolean mCenterAxisLabels = false;

    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;

    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = Utils.convertDpToPixel(1f);
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = Utils.convertDpToPixel(1f);
    private DashPathEffect mGridDashPathEffect;
    private DashPathEffect mAxisLineDashPathEffect;

    public AxisBase() {
        mTextSize = Utils.convertDpToPixel(10f);
        mXOffset = Utils.convertDpToPixel(5f);
        mYOffset = Utils.convertDpToPixel(5f);
    }

    // --- labels ---

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Number of labels, kept between 2 and 25. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /** Smallest step between labels; also turns granularity on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels;
    }

    /** A null formatter selects the default one (values with mDecimals digits). */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter != null ? mAxisValueFormatter : mDefaultFormatter;
    }

    /** The longest formatted label of the current entries. */
    public String getLongestLabel() {
        String longest = "";
        IAxisValueFormatter formatter = getValueFormatter();
        for (int i = 0; i < mEntryCount && i < mEntries.length; i++) {
            String text = formatter.getFormattedValue(mEntries[i], this);
            if (text != null && text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }

    // --- lines ---

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Grid line width in dp. */
    public void setGridLineWidth(float width) {
        mGridLineWidth = Utils.convertDpToPixel(width);
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Dashed grid lines; zero line and space lengths mean solid lines. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = dash(lineLength, spaceLength, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** Axis line width in dp. */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** Dashed axis line; zero line and space lengths mean a solid line. */
    public void enableAxisLineDashedLine(float lineLength, float spaceLength, float phase) {
        mAxisLineDashPathEffect = dash(lineLength, spaceLength, phase);
    }

    public DashPathEffect getAxisLineDashPathEffect() {
        return mAxisLineDashPathEffect;
    }

    private static DashPathEffect dash(float lineLength, float spaceLength, float phase) {
        if (lineLength <= 0f || spaceLength <= 0f) {
            return null;
        }
        return new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    // --- range ---

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the axis range from the data range: custom bounds win; the remaining bounds follow the
     * data, widened by the subclass's spacing. A zero range is widened by 1 on each side.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max < min) {
            if (mCustomAxisMin && !mCustomAxisMax) {
                max = min;
            } else if (mCustomAxisMax && !mCustomAxisMin) {
                min = max;
            }
        }
        if (Math.abs(max - min) == 0f) {
            if (!mCustomAxisMax) {
                max = max + 1f;
            }
            if (!mCustomAxisMin) {
                min = min - 1f;
            }
        }
        float range = Math.abs(max - min);
        if (!mCustomAxisMin) {
            min -= range * getSpaceMinFraction();
        }
        if (!mCustomAxisMax) {
            max += range * getSpaceMaxFraction();
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /** Fraction of the range added below an automatic minimum. */
    protected float getSpaceMinFraction() {
        return 0f;
    }

    /** Fraction of the range added above an automatic maximum. */
    protected float getSpaceMaxFraction() {
        return 0f;
    }
}
