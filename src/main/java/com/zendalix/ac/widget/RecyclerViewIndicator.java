/*
 * Draws a row of dot indicators in a strip at the bottom of a RecyclerView, to show which item is
 * first visible. getItemOffsets reserves the strip under each item. onDrawOver centres the dots,
 * draws all of them in the inactive colour, and then marks the first visible position. That mark
 * is a filled dot when the item is at rest, or a shrinking line while it is scrolled. The layout
 * manager must be a LinearLayoutManager. Setter values are in pixels and are used from the next
 * draw.
 */
package com.zendalix.ac.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class RecyclerViewIndicator extends RecyclerView.ItemDecoration {
    /**
     * Read once from the system display metrics when the class loads.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private int mIndicatorHeight = (int) (16 * DP);

    /**
     * Used as the dot radius and as the line thickness.
     */
    private float mIndicatorStrokeWidth = 2 * DP;
    private float mIndicatorItemPadding = 4 * DP;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint = new Paint();
    private int colorActive = 0xFFFFFFFF;
    private int colorInactive = 0x66FFFFFF;

    public RecyclerViewIndicator() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Resets the width here because drawHighlights narrows it for the swipe line.
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);

        final int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        final float totalLength = mIndicatorStrokeWidth * 2 * itemCount;
        // Example: 3 items, radius 4 px, padding 8 px give 24 + 16 = 40 px. In a 400 px wide view
        // the first centre is at 180 + 4 = 184, and the next centres follow at 200 and 216.
        final float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        final float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // shifted by the radius so it is the center of the first dot
        final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F + mIndicatorStrokeWidth;

        // center vertically in the allotted space
        final float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        final int activePosition = layoutManager.findFirstVisibleItemPosition();
        // An empty list or nothing laid out yet leaves only the inactive dots.
        if(activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        final int left = activeChild.getLeft();
        final int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        final float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(colorInactive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorStrokeWidth * 2 + mIndicatorItemPadding;

        float start = indicatorStartX;

        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(start, indicatorPosY, mIndicatorStrokeWidth, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(colorActive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorStrokeWidth * 2 + mIndicatorItemPadding;

        // Exactly 0 only when the active child's left edge is at 0.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            final float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            c.drawCircle(highlightStart, indicatorPosY, mIndicatorStrokeWidth, mPaint);
        } else {
            // The line is drawn at 0.8 of the radius, with round caps set in the constructor.
            mPaint.setStrokeWidth(mIndicatorStrokeWidth * 0.8f);

            float highlightStart = indicatorStartX + (itemWidth * highlightPosition);
            float highlightEnd = highlightStart + itemWidth;

            // the line shrinks from the left while swiping towards the next item
            highlightStart += itemWidth * progress;
            c.drawLine(highlightStart, indicatorPosY, highlightEnd, indicatorPosY, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // reserve room for the indicator
        outRect.bottom = mIndicatorHeight;
    }

    public void setColorActive( int colorActive) {
        this.colorActive = colorActive;
    }

    public void setColorInactive(int colorInactive) {
        this.colorInactive = colorInactive;
    }

    /**
     * Takes pixels, unlike the dp-based defaults, and changes both the reserved strip and the
     * vertical position of the dots.
     */
    public void setIndicatorHeight(int mIndicatorHeight) {
        this.mIndicatorHeight = mIndicatorHeight;
    }

    public void setIndicatorStrokeWidth(float mIndicatorStrokeWidth) {
        this.mIndicatorStrokeWidth = mIndicatorStrokeWidth;
    }

    public void setIndicatorItemPadding(float mIndicatorItemPadding) {
        this.mIndicatorItemPadding = mIndicatorItemPadding;
    }
}
