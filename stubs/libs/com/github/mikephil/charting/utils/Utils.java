/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (modified 3.0.x build, not
 * served by any registry). Only the helpers the project's CustomXAxisRender and the stand-in charts use.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private static final Rect sTextBounds = new Rect();

    private Utils() {
    }

    /** Width of the text in pixels with the paint's current settings. */
    public static int calcTextWidth(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(paint.measureText(text));
    }

    /** Height of the text's bounds in pixels. */
    public static int calcTextHeight(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        synchronized (sTextBounds) {
            paint.getTextBounds(text, 0, text.length(), sTextBounds);
            return sTextBounds.height();
        }
    }

    /** Height of one line of text (ascent to descent). */
    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** The next double above d (d itself for NaN and +infinity). */
    public static double nextUp(double d) {
        if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY) {
            return d;
        }
        return Math.nextUp(d);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text so that the anchor point (fractions of the text box: 0,0 top-left, 0.5,0 top-centre)
     * lies at (x, y). A rotated label is turned about its box centre, and its rotated bounding box is
     * placed by the anchor instead.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float w = paint.measureText(text);
        float h = fm.descent - fm.ascent;
        float ax = anchor == null ? 0.5f : anchor.x;
        float ay = anchor == null ? 0f : anchor.y;

        double rad = Math.toRadians(angleDegrees);
        float boxW = (float) (Math.abs(w * Math.cos(rad)) + Math.abs(h * Math.sin(rad)));
        float boxH = (float) (Math.abs(w * Math.sin(rad)) + Math.abs(h * Math.cos(rad)));
        float cx = x - boxW * (ax - 0.5f);
        float cy = y - boxH * (ay - 0.5f);

        c.save();
        c.translate(cx, cy);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.drawText(text, -w / 2f, -h / 2f - fm.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }

    /** Size of the bounding box of a w x h rectangle turned by angleDegrees. */
    public static float[] rotatedSize(float w, float h, float angleDegrees) {
        double rad = Math.toRadians(angleDegrees);
        return new float[]{
                (float) (Math.abs(w * Math.cos(rad)) + Math.abs(h * Math.sin(rad))),
                (float) (Math.abs(w * Math.sin(rad)) + Math.abs(h * Math.cos(rad)))};
    }
}
