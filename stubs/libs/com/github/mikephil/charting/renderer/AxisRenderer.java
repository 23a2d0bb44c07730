/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.AxisRenderer (the app uses a
 * modified 3.0.x build that no registry serves). Computes an axis's label entries for a value range
 * and holds the paints its subclasses draw with.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer extends Renderer {

    protected AxisBase mAxis;
    protected Transformer mTrans;

    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        super(viewPortHandler);
        mTrans = trans;
        mAxis = axis;

        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        return mAxisLabelPaint;
    }

    public Transformer getTransformer() {
        return mTrans;
    }

    /** Applies the axis's text settings to the label paint. */
    protected void setupLabelPaint() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
    }

    /** Computes the label entries for the value range min..max (the visible part when zoomed). */
    public void computeAxis(float min, float max, boolean inverted) {
        setupLabelPaint();
        if (inverted) {
            float tmp = min;
            min = max;
            max = tmp;
        }
        computeAxisValues(min, max);
    }

    /**
     * Fills mAxis.mEntries with about getLabelCount() round values between min and max: the step is
     * 1, 2 or 5 times a power of ten (at least the granularity when that is on), or exactly
     * range / (count - 1) when labels are forced.
     */
    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        double range = Math.abs((double) max - (double) min);
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mAxis.mEntries = new float[0];
            mAxis.mCenteredEntries = new float[0];
            mAxis.mEntryCount = 0;
            return;
        }

        double step;
        int n;
        if (mAxis.isForceLabelsEnabled()) {
            step = range / (labelCount - 1);
            n = labelCount;
            ensureEntries(n);
            for (int i = 0; i < n; i++) {
                mAxis.mEntries[i] = (float) (min + step * i);
            }
        } else {
            step = roundStep(range / labelCount);
            if (mAxis.isGranularityEnabled() && step < mAxis.getGranularity()) {
                step = mAxis.getGranularity();
            }
            double first = Math.ceil(min / step) * step;
            if (mAxis.isCenterAxisLabelsEnabled()) {
                first -= step;
            }
            double last = Utils.nextUp(Math.floor(max / step) * step);
            n = 0;
            for (double v = first; v <= last; v += step) {
                n++;
            }
            ensureEntries(n);
            double v = first;
            for (int i = 0; i < n; i++) {
                // no "-0"
                mAxis.mEntries[i] = v == 0.0 ? 0f : (float) v;
                v += step;
            }
        }
        mAxis.mEntryCount = n;
        mAxis.mDecimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;

        if (mAxis.isCenterAxisLabelsEnabled()) {
            if (mAxis.mCenteredEntries.length < n) {
                mAxis.mCenteredEntries = new float[n];
            }
            for (int i = 0; i < n; i++) {
                mAxis.mCenteredEntries[i] = mAxis.mEntries[i] + (float) step / 2f;
            }
        }
    }

    private void ensureEntries(int n) {
        if (mAxis.mEntries.length < n) {
            mAxis.mEntries = new float[n];
        }
    }

    /** The smallest of 1, 2, 5 times a power of ten that is at least raw. */
    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double nice;
        if (fraction <= 1) {
            nice = 1;
        } else if (fraction <= 2) {
            nice = 2;
        } else if (fraction <= 5) {
            nice = 5;
        } else {
            nice = 10;
        }
        return nice * magnitude;
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);
}
