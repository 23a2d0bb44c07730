/*
 * Computes the X-axis tick values for a chart and draws its labels, overriding two steps of the
 * library's X-axis renderer. computeAxisValues turns the visible min/max into mEntries, and into
 * mCenteredEntries when centering is on, and also sets mEntryCount and mDecimals on the axis.
 * drawLabels later reads those arrays, maps them to pixels through the Transformer and draws each
 * label that falls inside the viewport. For the current range, computeAxisValues must run before
 * drawLabels, because the two methods share only these axis arrays.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Replaces label placement and the tick-spacing rule of the base renderer and inherits everything
 * else.
 */
public class CustomXAxisRender extends XAxisRenderer {

    public CustomXAxisRender(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {

        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // pointValuesToPixel works on interleaved x,y pairs, so the array is twice the entry
        // count. The y slots stay 0 because only x is used.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {

            // only fill x values
            if (centeringEnabled) {
                // Centered positions sit half an interval to the right, but the label text still
                // comes from mEntries.
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }

        // Converts the values in place, so after this call positions holds pixels, not axis
        // values.
        mTrans.pointValuesToPixel(positions);

        for (int i = 0; i < positions.length; i += 2) {

            float x = positions[i];

            // Labels whose pixel x falls outside the content area are skipped, and the index still
            // advances.
            if (mViewPortHandler.isInBoundsX(x)) {

                String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);

                if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                    // avoid clipping of the last
                    if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        if (width > mViewPortHandler.offsetRight() * 2
                                && x + width > mViewPortHandler.getChartWidth())
                            x -= width / 2;

                        // avoid clipping of the first
                    } else if (i == 0) {

                        // Reached for index 0 whenever the first label is not also a last label
                        // that was already handled. With a single entry, mEntryCount > 1 fails, so
                        // that lone label is shifted right.
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        x += width / 2;
                    }
                }

                drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
            }
        }
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        int labelCount = this.mAxis.getLabelCount();
        double range = Math.abs(max - min);
        // An empty label count or range, or an infinite range, falls to the else branch and leaves
        // the axis with no entries.
        if (labelCount != 0 && !(range <= 0.0D) && !Double.isInfinite(range)) {
            double rawInterval;
            if (this.mAxis.isForceLabelsEnabled()) {
                // Forced mode spaces labelCount entries evenly and includes both ends. Example:
                // min 0, max 10 and 6 labels give an interval of 2 and the entries 0, 2, 4, 6, 8,
                // 10.
                rawInterval = (float) range / (float) (labelCount - 1);
                this.mAxis.mEntryCount = labelCount;
                // Arrays are reused when they are large enough, so only the first mEntryCount
                // slots are valid.
                if (this.mAxis.mEntries.length < labelCount) {
                    this.mAxis.mEntries = new float[labelCount];
                }

                for (int i = 0; i < labelCount; ++i) {
                    this.mAxis.mEntries[i] = min;
                    min = (float) (min + rawInterval);
                }
            } else {
                // whole-number interval, at least 1
                rawInterval = Math.round(range / labelCount + 0.25D);
                // For range 10 and 6 labels, 10/6 + 0.25 rounds to 2. For range 1 and 6 labels,
                // the expression rounds to 0, which this raises to 1.
                if (rawInterval < 1.0D) {
                    rawInterval = 1.0D;
                }
                // Granularity acts as a lower bound on the step and never shrinks it.
                if (this.mAxis.isGranularityEnabled()) {
                    rawInterval = rawInterval < this.mAxis.getGranularity() ? this.mAxis.getGranularity() : rawInterval;
                }

                // Picks the first multiple of the interval at or above min. Example: min 3.2 with
                // interval 2 gives 4, or 2 when centering steps back one interval.
                double niceMin = rawInterval == 0.0D ? 0.0D : Math.ceil(min / rawInterval) * rawInterval;
                if (this.mAxis.isCenterAxisLabelsEnabled()) {
                    niceMin -= rawInterval;
                }

                // Picks the last multiple at or below max. nextUp nudges it upward so that the
                // loop comparison still includes it. Example: max 13.2 with interval 2 gives 12.
                double niceMax = rawInterval == 0.0D ? 0.0D : Utils.nextUp(Math.floor(max / rawInterval) * rawInterval);
                // Counts the steps from niceMin to niceMax; centering starts the count at 1, which
                // adds one entry. Example: 4 to 12 by 2 gives 5, while centered 2 to 12 gives 6 +
                // 1 = 7.
                int n = this.mAxis.isCenterAxisLabelsEnabled() ? 1 : 0;
                if (rawInterval != 0.0D) {
                    for (double f = niceMin; f <= niceMax; f += rawInterval) {
                        ++n;
                    }
                }
                // labelCount is reused below as the size of the centered array.
                labelCount = n;

                this.mAxis.mEntryCount = n;
                if (this.mAxis.mEntries.length < n) {
                    this.mAxis.mEntries = new float[n];
                }

                for (int i = 0; i < n; ++i) {
                    // normalise -0.0 to 0.0
                    if (niceMin == 0.0D) {
                        niceMin = 0.0D;
                    }

                    this.mAxis.mEntries[i] = (float) niceMin;
                    niceMin += rawInterval;
                }
            }

            // A step below 1 can only come from forced mode. Example: 0.1 gives ceil(1) = 1
            // decimal, and 0.05 gives ceil(1.301) = 2.
            if (rawInterval < 1.0D) {
                this.mAxis.mDecimals = (int) Math.ceil(-Math.log10(rawInterval));
            } else {
                this.mAxis.mDecimals = 0;
            }

            if (this.mAxis.isCenterAxisLabelsEnabled()) {
                if (this.mAxis.mCenteredEntries.length < labelCount) {
                    this.mAxis.mCenteredEntries = new float[labelCount];
                }

                // Each centered value is its entry plus half a step. Example: entries 2, 4, 6 with
                // step 2 become 3, 5, 7.
                float labelInterval = (float) rawInterval / 2.0F;

                for (int i = 0; i < labelCount; ++i) {
                    this.mAxis.mCenteredEntries[i] = this.mAxis.mEntries[i] + labelInterval;
                }
            }

            // Recomputes the label dimensions from the entries just written.
            this.computeSize();
        } else {
            // Empty arrays and a zero count make drawLabels draw nothing.
            this.mAxis.mEntries = new float[0];
            this.mAxis.mCenteredEntries = new float[0];
            this.mAxis.mEntryCount = 0;
        }
    }
}
