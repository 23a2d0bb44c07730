/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (modified
 * 3.0.x build, not served by any registry), with its ChartGesture enum. A GestureDetector (plus a
 * ScaleGestureDetector when scaling is on) that reports to the chart's OnChartGestureListener:
 * gesture start on the first finger down, then tap / double tap / long press / fling / drag / scale,
 * and gesture end (with the last gesture) when the last finger goes up. Taps and drags highlight
 * the nearest value; drags move a zoomed chart.
 */
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;

/**
 * This class is concrete and does all gesture handling itself. MPAndroidChart's ChartTouchListener
 * is abstract, and its BarLineChartTouchListener subclass handles bar and line charts, tracking
 * drags and pinches itself from the raw touch events.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    protected final BarLineChartBase<?> mChart;
    protected ChartGesture mLastGesture = ChartGesture.NONE;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private MotionEvent mCurrentEvent;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleListener());
    }

    public ChartGesture getLastGesture() {
        return mLastGesture;
    }

    private OnChartGestureListener listener() {
        return mChart.getOnChartGestureListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mCurrentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            OnChartGestureListener l = listener();
            if (l != null) {
                l.onChartGestureStart(event, mLastGesture);
            }
        }

        if (mChart.isScaleXEnabled() || mChart.isScaleYEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ViewParent parent = mChart.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            OnChartGestureListener l = listener();
            if (l != null) {
                l.onChartGestureEnd(event, mLastGesture);
            }
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = listener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        // A tap always highlights here. MPAndroidChart first checks whether highlight per tap is
        // enabled, and it clears the highlight when the same value is tapped again.
        mChart.highlightAtPixel(e.getX(), e.getY(), true);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = listener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled()) {
            float sx = mChart.isScaleXEnabled() ? 1.4f : 1f;
            float sy = mChart.isScaleYEnabled() ? 1.4f : 1f;
            mChart.zoom(sx, sy, e.getX(), e.getY());
            if (l != null) {
                l.onChartScale(e, sx, sy);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = listener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // This only reports the fling. The stub never keeps a zoomed chart moving afterwards, as
        // MPAndroidChart does when drag deceleration is on.
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = listener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScaleDetector.isInProgress()) {
            return true;
        }
        if (!mChart.getViewPortHandler().isFullyZoomedOut() && mChart.isDragEnabled()) {
            // move the zoomed content with the finger
            if (mChart.getViewPortHandler().translate(-distanceX, -distanceY)) {
                mLastGesture = ChartGesture.DRAG;
                ViewParent parent = mChart.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                OnChartGestureListener l = listener();
                if (l != null) {
                    l.onChartTranslate(e2, -distanceX, -distanceY);
                }
                mChart.invalidate();
            }
        } else if (mChart.isHighlightPerDragEnabled() && mChart.isDragEnabled()) {
            mLastGesture = ChartGesture.DRAG;
            mChart.highlightAtPixel(e2.getX(), e2.getY(), false);
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            boolean pinch = mChart.isPinchZoomEnabled();
            float sx = 1f;
            float sy = 1f;
            if (pinch) {
                sx = mChart.isScaleXEnabled() ? factor : 1f;
                sy = mChart.isScaleYEnabled() ? factor : 1f;
                mLastGesture = ChartGesture.PINCH_ZOOM;
            } else if (Math.abs(detector.getCurrentSpanX()) >= Math.abs(detector.getCurrentSpanY())) {
                if (mChart.isScaleXEnabled()) {
                    float prev = detector.getPreviousSpanX();
                    sx = prev == 0f ? 1f : detector.getCurrentSpanX() / prev;
                }
                mLastGesture = ChartGesture.X_ZOOM;
            } else {
                if (mChart.isScaleYEnabled()) {
                    float prev = detector.getPreviousSpanY();
                    sy = prev == 0f ? 1f : detector.getCurrentSpanY() / prev;
                }
                mLastGesture = ChartGesture.Y_ZOOM;
            }
            if (sx != 1f || sy != 1f) {
                mChart.zoom(sx, sy, detector.getFocusX(), detector.getFocusY());
                OnChartGestureListener l = listener();
                if (l != null) {
                    l.onChartScale(mCurrentEvent, sx, sy);
                }
            }
            return true;
        }
    }
}
