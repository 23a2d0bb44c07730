/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet as changed in the app's
 * modified 3.0.x build (no registry serves it). Line, circle, fill and highlight style, plus the
 * fork's highlighted-point setters: a circle (and hole) on the highlighted value and a line from
 * it down to the X axis. Sizes are in dp.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = Utils.convertDpToPixel(1f);

    private boolean mDrawCircles = true;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleRadius = Utils.convertDpToPixel(4f);
    private boolean mDrawCircleHole = true;

    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;

    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private boolean mDrawVerticalHighlight = true;
    private boolean mDrawHorizontalHighlight = true;

    private boolean mDrawHighLightedValueCircle = false;
    private int mHighLightedValueCircleColor = Color.WHITE;
    private float mHighLightedValueCircleRadius = Utils.convertDpToPixel(4f);
    private boolean mDrawHighLightedValueCircleHole = false;
    private int mHighLightedValueCircleHoleColor = Color.WHITE;
    private float mHighLightedValueCircleHoleRadius = Utils.convertDpToPixel(2f);
    private boolean mDrawHighLightedValueLineToXAxis = false;
    private int mHighLightedValueLineToXAxisColor = Color.WHITE;
    private float mHighLightedValueLineToXAxisWidth = Utils.convertDpToPixel(1f);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.LINEAR : mode;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    /** Line width in dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    /** Circle radius in dp; 0 draws no circle. */
    public void setCircleRadius(float radius) {
        // Any radius is accepted here, and negative ones become 0. MPAndroidChart ignores a radius
        // below 1 and keeps the previous one.
        mCircleRadius = Utils.convertDpToPixel(Math.max(0f, radius));
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawFilled(boolean enabled) {
        mDrawFilled = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    /** Fill alpha, 0..255. */
    public void setFillAlpha(int alpha) {
        // Out-of-range alphas are clamped here, so 300 becomes 255 and -5 becomes 0.
        // MPAndroidChart stores the given alpha unchanged.
        mFillAlpha = Math.max(0, Math.min(255, alpha));
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    /** Highlight indicator line width in dp. */
    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlight = enabled;
    }

    @Override
    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlight;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlight;
    }

    // --- the fork's highlighted-point style ---

    public void setDrawHighLightedValueCircle(boolean draw) {
        mDrawHighLightedValueCircle = draw;
    }

    @Override
    public boolean isDrawHighLightedValueCircle() {
        return mDrawHighLightedValueCircle;
    }

    public void setHighLightedValueCircleColor(int color) {
        mHighLightedValueCircleColor = color;
    }

    @Override
    public int getHighLightedValueCircleColor() {
        return mHighLightedValueCircleColor;
    }

    /** Radius in dp. */
    public void setHighLightedValueCircleRadius(float radius) {
        mHighLightedValueCircleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getHighLightedValueCircleRadius() {
        return mHighLightedValueCircleRadius;
    }

    public void setDrawHighLightedValueCircleHole(boolean draw) {
        mDrawHighLightedValueCircleHole = draw;
    }

    @Override
    public boolean isDrawHighLightedValueCircleHole() {
        return mDrawHighLightedValueCircleHole;
    }

    public void setHighLightedValueCircleHoleColor(int color) {
        mHighLightedValueCircleHoleColor = color;
    }

    @Override
    public int getHighLightedValueCircleHoleColor() {
        return mHighLightedValueCircleHoleColor;
    }

    /** Radius in dp. */
    public void setHighLightedValueCircleHoleRadius(float radius) {
        mHighLightedValueCircleHoleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getHighLightedValueCircleHoleRadius() {
        return mHighLightedValueCircleHoleRadius;
    }

    public void setDrawHighLightedValueLineToXAxis(boolean draw) {
        mDrawHighLightedValueLineToXAxis = draw;
    }

    @Override
    public boolean isDrawHighLightedValueLineToXAxis() {
        return mDrawHighLightedValueLineToXAxis;
    }

    public void setHighLightedValueLineToXAxisColor(int color) {
        mHighLightedValueLineToXAxisColor = color;
    }

    @Override
    public int getHighLightedValueLineToXAxisColor() {
        return mHighLightedValueLineToXAxisColor;
    }

    /** Width in dp. */
    public void setHighLightedValueLineToXAxisWidth(float width) {
        mHighLightedValueLineToXAxisWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getHighLightedValueLineToXAxisWidth() {
        return mHighLightedValueLineToXAxisWidth;
    }
}
