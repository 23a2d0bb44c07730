/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.XAxisRenderer (the app uses a
 * modified 3.0.x build that no registry serves). Computes the X label entries and the size of the
 * longest label, and draws the X labels, grid lines and axis line. The project's CustomXAxisRender
 * extends it and overrides computeAxisValues and drawLabels.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Entries come from the shared AxisRenderer step logic, and then the longest label is measured.
 * Drawing maps the entries to pixels with the transformer and skips any that fall outside the
 * content. Unlike the library's renderer, this stub draws no limit lines and ignores the axis's
 * avoid-first-last-clipping setting, so edge labels can run past the content.
 */
public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the longest label, plain and rotated, into the axis's label size fields. */
    protected void computeSize() {
        setupLabelPaint();
        String longest = mXAxis.getLongestLabel();
        int width = Utils.calcTextWidth(mAxisLabelPaint, longest);
        // Label height here is the font's full line height, from ascent to descent, whereas the
        // library measures the bounds of one capital letter.
        int height = (int) Math.ceil(Utils.getLineHeight(mAxisLabelPaint));
        float[] rotated = Utils.rotatedSize(width, height, mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = width;
        mXAxis.mLabelHeight = height;
        mXAxis.mLabelRotatedWidth = Math.round(rotated[0]);
        mXAxis.mLabelRotatedHeight = Math.round(rotated[1]);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        // Only text size and colour reach the paint here; the library's renderer also applies the
        // axis typeface.
        setupLabelPaint();
        float yOffset = mXAxis.getYOffset();
        float labelHeight = mXAxis.mLabelRotatedHeight;
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new MPPointF(0.5f, 1f));
                break;
            case TOP_INSIDE:
                drawLabels(c, mViewPortHandler.contentTop() + yOffset + labelHeight, new MPPointF(0.5f, 1f));
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, mViewPortHandler.contentBottom() - yOffset - labelHeight, new MPPointF(0.5f, 0f));
                break;
            case BOTH_SIDED:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new MPPointF(0.5f, 1f));
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new MPPointF(0.5f, 0f));
                break;
            case BOTTOM:
            default:
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new MPPointF(0.5f, 0f));
                break;
        }
    }

    /** Draws the label of every entry whose position lies inside the content; pos is the labels' y. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float angle = mXAxis.getLabelRotationAngle();
        float[] positions = entryPositions();
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];
            if (mViewPortHandler.isInBoundsX(x)) {
                String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i / 2], mXAxis);
                drawLabel(c, label, x, pos, anchor, angle);
            }
        }
    }

    /** The pixel x of every entry (its centre where labels are centred) at the even indices. */
    private float[] entryPositions() {
        boolean centered = mXAxis.isCenterAxisLabelsEnabled();
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = centered ? mXAxis.mCenteredEntries[i / 2] : mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        float[] positions = entryPositions();
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];
            if (mViewPortHandler.isInBoundsX(x)) {
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
        XAxis.XAxisPosition position = mXAxis.getPosition();
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE
                || position == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(left, mViewPortHandler.contentTop(), right, mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTTOM_INSIDE
                || position == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(left, mViewPortHandler.contentBottom(), right, mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
