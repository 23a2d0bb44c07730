/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase as changed in the
 * app's modified 3.0.x build (no registry serves it). A chart with an X axis and left/right Y axes.
 * On each draw it sets the axis ranges from the data (or the custom bounds), computes the label
 * entries, leaves room for the labels, maps values into the content rectangle and draws: grid lines,
 * axis lines, the data (by the subclass), highlights, values, X labels through the X axis renderer
 * (the fork's setCustomXAxisRenderer installs the project's CustomXAxisRender), Y labels through the
 * Y formatter, and the marker. Zoom is a plain scale/translation of the content (zoom, fitScreen,
 * pinch and drag when enabled).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.CustomXAxisRender;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected XAxisRenderer mXAxisRenderer;

    protected boolean mDragEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mDrawBorders = false;
    protected boolean mDrawGridBackground = false;
    protected boolean mClipValuesToContent = false;

    protected Paint mBorderPaint;
    protected Paint mGridBackgroundPaint;
    /** Smallest space around the content, in pixels. */
    protected float mMinOffset = Utils.convertDpToPixel(10f);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new ChartTouchListener(this);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    /** The fork's call: installs the project's CustomXAxisRender as the X axis renderer. */
    public void setCustomXAxisRenderer() {
        mXAxisRenderer = new CustomXAxisRender(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    // --- ranges and layout ---

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
    }

    /** Extra X range on each side of the data (half a bar for bar charts). */
    protected float getXRangePadding() {
        return 0f;
    }

    protected void calcMinMax() {
        float pad = getXRangePadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Ranges, label entries, offsets and value-to-pixel mapping for the current size and zoom. */
    protected void prepare() {
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, false);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, false);
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);

        calculateOffsets();
        prepareValuePxMatrix();

        if (mViewPortHandler.getScaleX() != 1f || mViewPortHandler.getTransX() != 0f) {
            // labels for the visible part only
            float[] pts = new float[]{mViewPortHandler.contentLeft(), 0f, mViewPortHandler.contentRight(), 0f};
            mLeftAxisTransformer.pixelsToValue(pts);
            mXAxisRenderer.computeAxis(Math.min(pts[0], pts[2]), Math.max(pts[0], pts[2]), false);
        }
        if (mViewPortHandler.getScaleY() != 1f || mViewPortHandler.getTransY() != 0f) {
            float[] pts = new float[]{0f, mViewPortHandler.contentTop(), 0f, mViewPortHandler.contentBottom()};
            mLeftAxisTransformer.pixelsToValue(pts);
            mAxisRendererLeft.computeAxis(Math.min(pts[1], pts[3]), Math.max(pts[1], pts[3]), false);
            pts = new float[]{0f, mViewPortHandler.contentTop(), 0f, mViewPortHandler.contentBottom()};
            mRightAxisTransformer.pixelsToValue(pts);
            mAxisRendererRight.computeAxis(Math.min(pts[1], pts[3]), Math.max(pts[1], pts[3]), false);
        }
    }

    protected void calculateOffsets() {
        float left = mAxisRendererLeft.getRequiredWidthSpace();
        float right = mAxisRendererRight.getRequiredWidthSpace();
        float top = 0f;
        float bottom = 0f;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float labelSpace = mXAxis.mLabelRotatedHeight + mXAxis.getYOffset();
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelSpace;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelSpace;
            }
        }
        mViewPortHandler.restrainViewPort(
                mExtraLeftOffset + Math.max(mMinOffset, left),
                mExtraTopOffset + Math.max(mMinOffset, top),
                mExtraRightOffset + Math.max(mMinOffset, right),
                mExtraBottomOffset + Math.max(mMinOffset, bottom));
    }

    protected void prepareValuePxMatrix() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    // --- drawing ---

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }

        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        drawHighlighted(canvas);
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        save = canvas.save();
        if (mClipValuesToContent) {
            canvas.clipRect(mViewPortHandler.getContentRect());
        }
        drawValues(canvas);
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        drawMarkers(canvas);
    }

    /** Draws the data sets inside the (clipped) content rectangle. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value texts of the sets that have them on. */
    protected abstract void drawValues(Canvas canvas);

    /** Draws the highlighted values and records where each was drawn (for the marker). */
    protected abstract void drawHighlighted(Canvas canvas);

    // --- highlight by touch ---

    /** The value nearest to the pixel (closest in x, then in y) among the sets that allow highlighting. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        float[] pt = new float[2];
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                pt[0] = e.getX();
                pt[1] = e.getY();
                trans.pointValuesToPixel(pt);
                float dx = Math.abs(pt[0] - x);
                float dy = Math.abs(pt[1] - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** Highlights the value nearest the pixel; with toggle, touching the highlighted value again clears it. */
    public void highlightAtPixel(float x, float y, boolean toggle) {
        if (mData == null) {
            return;
        }
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null) {
            if (toggle) {
                highlightValues(null);
            }
            return;
        }
        if (toggle && valuesToHighlight() && h.equalTo(mIndicesToHighlight[0])) {
            highlightValues(null);
        } else if (!valuesToHighlight() || !h.equalTo(mIndicesToHighlight[0])) {
            highlightValue(h);
        }
    }

    // --- zoom ---

    /** Zooms by the factors around the pixel (x, y); repeated calls multiply. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Removes any zoom. */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    // --- axes ---

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    // --- switches ---

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** When on, value texts are clipped to the content rectangle. */
    public void setClipValuesToContent(boolean enabled) {
        mClipValuesToContent = enabled;
    }

    public boolean isClipValuesToContentEnabled() {
        return mClipValuesToContent;
    }
}
