/*
 * Part of the MPAndroidChart stand-in (the app uses a modified 3.0.x build that no registry serves):
 * the Y axis renderer. Computes the Y label entries and draws the labels (through the axis's
 * formatter, the default one when the app set none) beside the content, the horizontal grid lines
 * and the axis line.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels always go outside the content: right-aligned left of it for the left axis, left-aligned
 * right of it otherwise. The library also honours the inside-chart label position, which this stub
 * ignores.
 */
public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    /** Width the labels need beside the content, in pixels (0 when no labels are drawn). */
    public float getRequiredWidthSpace() {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        setupLabelPaint();
        return Utils.calcTextWidth(mAxisLabelPaint, mYAxis.getLongestLabel()) + mYAxis.getXOffset() * 2f;
    }

    private float[] entryPixels() {
        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = mYAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        // As for the X axis, no typeface is applied, unlike the library.
        setupLabelPaint();
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float x;
        if (left) {
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            x = mViewPortHandler.contentLeft() - mYAxis.getXOffset();
        } else {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            x = mViewPortHandler.contentRight() + mYAxis.getXOffset();
        }
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float centerShift = -(fm.ascent + fm.descent) / 2f;
        IAxisValueFormatter formatter = mYAxis.getValueFormatter();
        float[] positions = entryPixels();
        for (int i = 0; i < positions.length; i += 2) {
            float y = positions[i + 1];
            if (!mViewPortHandler.isInBoundsY(y)) {
                continue;
            }
            String text = formatter.getFormattedValue(mYAxis.mEntries[i / 2], mYAxis);
            if (text != null && !text.isEmpty()) {
                c.drawText(text, x, y + centerShift, mAxisLabelPaint);
            }
        }
    }

    /**
     * The library's renderer also draws the zero line here when it is enabled; this stub draws
     * only the grid.
     */
    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
        float[] positions = entryPixels();
        for (int i = 0; i < positions.length; i += 2) {
            float y = positions[i + 1];
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mYAxis.getAxisLineDashPathEffect());
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
