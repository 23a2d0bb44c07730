/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Transformer (modified 3.0.x build,
 * not served by any registry). Maps chart values to pixels: the axis ranges onto the content
 * rectangle, then the viewport's zoom.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private final Matrix mValueToPixel = new Matrix();
    private final Matrix mPixelToValue = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Sets up the mapping for the visible axis ranges: value xChartMin goes to the content's left
     * edge, yChartMin to its bottom edge, and the ranges deltaX/deltaY fill the content rectangle.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        ViewPortHandler vp = mViewPortHandler;
        float scaleX = deltaX == 0f ? 1f : vp.contentWidth() / deltaX;
        float scaleY = deltaY == 0f ? 1f : vp.contentHeight() / deltaY;

        Matrix m = mValueToPixel;
        m.reset();
        m.postTranslate(-xChartMin, -yChartMin);
        m.postScale(scaleX, -scaleY);
        m.postTranslate(vp.contentLeft(), vp.contentBottom());
        // zoom, relative to the content rectangle
        m.postTranslate(-vp.contentLeft(), -vp.contentTop());
        m.postScale(vp.getScaleX(), vp.getScaleY());
        m.postTranslate(vp.contentLeft() + vp.getTransX(), vp.contentTop() + vp.getTransY());

        if (!m.invert(mPixelToValue)) {
            mPixelToValue.reset();
        }
    }

    /** Converts x,y value pairs to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        mValueToPixel.mapPoints(pts);
    }

    public void rectValueToPixel(RectF r) {
        mValueToPixel.mapRect(r);
    }

    /** Converts x,y pixel pairs to values in place. */
    public void pixelsToValue(float[] pixels) {
        mPixelToValue.mapPoints(pixels);
    }

    public MPPointF getPixelForValues(float x, float y) {
        float[] pts = new float[]{x, y};
        pointValuesToPixel(pts);
        return new MPPointF(pts[0], pts[1]);
    }

    public MPPointF getValuesByTouchPoint(float x, float y) {
        float[] pts = new float[]{x, y};
        pixelsToValue(pts);
        return new MPPointF(pts[0], pts[1]);
    }
}
