/*
 * Stand-in for Material-ProgressView's com.moos.library.HorizontalProgressView (not served by any
 * registry here). A rounded bar: a light track across the width and, from the left, the progress
 * (0..100) in the progress colour. No custom XML attributes.
 */
package com.moos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressView extends View {

    private float mProgress = 0f;
    private int mProgressColor = Color.rgb(14, 187, 255);
    private int mTrackColor = Color.argb(60, 255, 255, 255);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public float getProgress() {
        return mProgress;
    }

    /** Progress in percent, kept between 0 and 100. */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    /** Colour of the progress part of the bar. */
    public void setStartEndColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setTrackColor(int color) {
        mTrackColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
                resolveSize((int) (8 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float w = right - left;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // a bar at most 8dp thick, centred vertically
        float thickness = Math.min(h, 8 * getResources().getDisplayMetrics().density);
        float top = getPaddingTop() + (h - thickness) / 2f;
        float radius = thickness / 2f;

        mRect.set(left, top, right, top + thickness);
        mPaint.setColor(mTrackColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mProgress > 0f) {
            mRect.set(left, top, left + Math.max(thickness, w * mProgress / 100f), top + thickness);
            mPaint.setColor(mProgressColor);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
