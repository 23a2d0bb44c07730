/*
 * Stand-in for Material-ProgressView's com.moos.library.CircleProgressView (the app uses a build with
 * setStartEndColor; not served by any registry here). A ring: a light track and, from 12 o'clock
 * clockwise, an arc for the progress (0..100) in the progress colour. No custom XML attributes.
 */
package com.moos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private float mProgress = 0f;
    private int mProgressColor = Color.rgb(14, 187, 255);
    private int mTrackColor = Color.argb(60, 255, 255, 255);

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return mProgress;
    }

    /** Progress in percent, kept between 0 and 100. */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    /** Colour of the progress arc (start and end of the arc alike). */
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
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(w, h);
        if (diameter <= 0) {
            return;
        }
        float stroke = Math.max(2f, diameter / 12f);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = (diameter - stroke) / 2f;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);

        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(mTrackColor);
        canvas.drawArc(mArcRect, 0f, 360f, false, mTrackPaint);

        if (mProgress > 0f) {
            mProgressPaint.setStrokeWidth(stroke);
            mProgressPaint.setColor(mProgressColor);
            canvas.drawArc(mArcRect, -90f, 360f * mProgress / 100f, false, mProgressPaint);
        }
    }
}
