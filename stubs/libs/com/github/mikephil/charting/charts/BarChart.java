/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (the app uses a modified
 * 3.0.x build that no registry serves). Draws each entry as a bar of the data's bar width (in X
 * units) from 0 (kept inside the Y range) to its value, in its set's colour; value texts above the
 * bar (or inside its top) through the set's value formatter; a highlighted bar is overlaid in the
 * set's highlight colour.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawValueAboveBar = true;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();
    private final float mValueOffset = Utils.convertDpToPixel(4.5f);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Values above the bars (true) or just inside their tops (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    @Override
    protected float getXRangePadding() {
        return mData == null ? 0f : mData.getBarWidth() / 2f;
    }

    /** The bar's rectangle in pixels. */
    private RectF barRect(BarEntry e, IBarDataSet set) {
        float half = mData.getBarWidth() / 2f;
        float min = getAxis(set.getAxisDependency()).mAxisMinimum;
        float max = getAxis(set.getAxisDependency()).mAxisMaximum;
        float base = Math.max(min, Math.min(max, 0f));
        float y = e.getY();
        mBarRect.set(e.getX() - half, Math.max(y, base), e.getX() + half, Math.min(y, base));
        getTransformer(set.getAxisDependency()).rectValueToPixel(mBarRect);
        return mBarRect;
    }

    @Override
    protected void drawData(Canvas canvas) {
        mBarPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            // Every bar of a set is filled with getColor(), the set's first colour, and a stacked
            // entry is drawn as one bar; MPAndroidChart gives bar i getColor(i), cycling through
            // the set's colours, and draws stacks as segments.
            mBarPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                RectF r = barRect(set.getEntryForIndex(i), set);
                if (r.right < mViewPortHandler.contentLeft() || r.left > mViewPortHandler.contentRight()) {
                    continue;
                }
                canvas.drawRect(r, mBarPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            // One value text colour serves the whole set here, while MPAndroidChart picks
            // getValueTextColor per entry.
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            Paint.FontMetrics fm = mValuePaint.getFontMetrics();
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                RectF r = barRect(e, set);
                float x = r.centerX();
                if (!mViewPortHandler.isInBoundsX(x)) {
                    continue;
                }
                String text = formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler);
                if (text == null || text.isEmpty()) {
                    continue;
                }
                float baseline;
                if (e.getY() >= 0f) {
                    baseline = mDrawValueAboveBar ? r.top - mValueOffset - fm.descent
                            : r.top + mValueOffset - fm.ascent;
                } else {
                    baseline = mDrawValueAboveBar ? r.bottom + mValueOffset - fm.ascent
                            : r.bottom - mValueOffset - fm.descent;
                }
                canvas.drawText(text, x, baseline, mValuePaint);
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = (BarEntry) getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            RectF r = barRect(e, set);
            h.setDraw(r.centerX(), r.top);
            mHighlightPaint.setColor(set.getHighLightColor());
            // The overlay alpha comes from the highlight colour, capped at 120; MPAndroidChart
            // uses the set's separate highlight alpha, 120 by default.
            mHighlightPaint.setAlpha(Math.min(120, Color.alpha(set.getHighLightColor())));
            canvas.drawRect(r, mHighlightPaint);
        }
    }
}
