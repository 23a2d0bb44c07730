/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart as changed in the app's
 * modified 3.0.x build (no registry serves it). Draws each set as a line through its entries
 * (straight, stepped, or smoothed for the bezier modes) in its colour and width, optionally filled
 * down to the axis minimum, with circles on the points when on and value texts when on. A
 * highlighted value gets the set's indicator lines and the fork's highlighted-point style: a circle
 * (and hole) on the point and a line from it down to the X axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The set's points in pixels, as x,y pairs. */
    private float[] pixels(ILineDataSet set) {
        int n = set.getEntryCount();
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    private void buildPath(Path path, float[] pts, LineDataSet.Mode mode) {
        path.reset();
        int n = pts.length / 2;
        if (n == 0) {
            return;
        }
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < n; i++) {
            float px = pts[(i - 1) * 2];
            float py = pts[(i - 1) * 2 + 1];
            float x = pts[i * 2];
            float y = pts[i * 2 + 1];
            switch (mode) {
                case STEPPED:
                    path.lineTo(x, py);
                    path.lineTo(x, y);
                    break;
                case HORIZONTAL_BEZIER: {
                    float mid = (px + x) / 2f;
                    path.cubicTo(mid, py, mid, y, x, y);
                    break;
                }
                case CUBIC_BEZIER: {
                    // tangents from the neighbouring points, a fifth of their distance
                    float ppx = i >= 2 ? pts[(i - 2) * 2] : px;
                    float ppy = i >= 2 ? pts[(i - 2) * 2 + 1] : py;
                    float nx = i + 1 < n ? pts[(i + 1) * 2] : x;
                    float ny = i + 1 < n ? pts[(i + 1) * 2 + 1] : y;
                    // The control points use a fixed intensity of 0.2, so the set's cubic
                    // intensity is ignored here, unlike MPAndroidChart, which scales the tangents
                    // by the set's cubic intensity.
                    path.cubicTo(px + (x - ppx) * 0.2f, py + (y - ppy) * 0.2f,
                            x - (nx - px) * 0.2f, y - (ny - py) * 0.2f, x, y);
                    break;
                }
                case LINEAR:
                default:
                    path.lineTo(x, y);
                    break;
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            float[] pts = pixels(set);
            buildPath(mPath, pts, set.getMode());

            if (set.isDrawFilledEnabled() && n > 1) {
                // The fill always runs down to the axis minimum, whereas MPAndroidChart asks the
                // set's fill formatter for the level, which by default is zero when the set has
                // values on both sides of zero.
                float[] base = new float[]{0f, getAxis(set.getAxisDependency()).mAxisMinimum};
                getTransformer(set.getAxisDependency()).pointValuesToPixel(base);
                Path fill = new Path(mPath);
                fill.lineTo(pts[(n - 1) * 2], base[1]);
                fill.lineTo(pts[0], base[1]);
                fill.close();
                mFillPaint.setStyle(Paint.Style.FILL);
                mFillPaint.setColor(set.getFillColor());
                mFillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mFillPaint);
            }

            if (n > 1) {
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setStrokeJoin(Paint.Join.ROUND);
                mLinePaint.setStrokeCap(Paint.Cap.ROUND);
                mLinePaint.setColor(set.getColor());
                mLinePaint.setStrokeWidth(set.getLineWidth());
                canvas.drawPath(mPath, mLinePaint);
            }

            if (set.isDrawCirclesEnabled() && set.getCircleRadius() > 0f) {
                mCirclePaint.setStyle(Paint.Style.FILL);
                float radius = set.getCircleRadius();
                // Every point gets a circle, even points outside the content area, and all take
                // the set's first circle colour; MPAndroidChart skips points out of bounds and
                // colours each circle by its index.
                for (int i = 0; i < n; i++) {
                    mCirclePaint.setColor(set.getCircleColor());
                    canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, mCirclePaint);
                    // The hole is always white at half the circle radius; MPAndroidChart uses the
                    // set's own hole colour and hole radius instead.
                    if (set.isDrawCircleHoleEnabled() && radius > 2f) {
                        mCirclePaint.setColor(Color.WHITE);
                        canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius / 2f, mCirclePaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            float lift = Utils.convertDpToPixel(4f)
                    + (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f);
            IValueFormatter formatter = set.getValueFormatter();
            float[] pts = pixels(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = pts[i * 2];
                float y = pts[i * 2 + 1];
                // Only the X bounds are checked here; MPAndroidChart also skips points outside the
                // Y bounds and draws no values at all when too many entries are visible.
                if (!mViewPortHandler.isInBoundsX(x)) {
                    continue;
                }
                Entry e = set.getEntryForIndex(i);
                String text = formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler);
                if (text != null && !text.isEmpty()) {
                    canvas.drawText(text, x, y - lift, mValuePaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            float[] pt = new float[]{e.getX(), e.getY()};
            trans.pointValuesToPixel(pt);
            float x = pt[0];
            float y = pt[1];
            h.setDraw(x, y);

            mHighlightPaint.setStyle(Paint.Style.STROKE);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
            }
            if (set.isDrawHighLightedValueLineToXAxis()) {
                mHighlightPaint.setColor(set.getHighLightedValueLineToXAxisColor());
                mHighlightPaint.setStrokeWidth(set.getHighLightedValueLineToXAxisWidth());
                canvas.drawLine(x, y, x, mViewPortHandler.contentBottom(), mHighlightPaint);
            }
            mHighlightPaint.setStyle(Paint.Style.FILL);
            if (set.isDrawHighLightedValueCircle()) {
                mHighlightPaint.setColor(set.getHighLightedValueCircleColor());
                canvas.drawCircle(x, y, set.getHighLightedValueCircleRadius(), mHighlightPaint);
            }
            if (set.isDrawHighLightedValueCircleHole()) {
                mHighlightPaint.setColor(set.getHighLightedValueCircleHoleColor());
                canvas.drawCircle(x, y, set.getHighLightedValueCircleHoleRadius(), mHighlightPaint);
            }
        }
    }
}
