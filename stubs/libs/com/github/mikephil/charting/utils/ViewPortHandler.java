/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ViewPortHandler (modified 3.0.x
 * build, not served by any registry). Holds the chart size, the content rectangle inside the axis
 * offsets, and a plain zoom (scale + translation relative to the content rectangle).
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;

    public void setChartDimens(float width, float height) {
        float left = offsetLeft();
        float top = offsetTop();
        float right = offsetRight();
        float bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
        limitTranslation();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    /** True if the pixel x lies within the content rectangle (1 px tolerance for rounding). */
    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsLeft(float x) {
        return x + 1f >= mContentRect.left;
    }

    public boolean isInBoundsRight(float x) {
        return x - 1f <= mContentRect.right;
    }

    public boolean isInBoundsY(float y) {
        return y + 1f >= mContentRect.top && y - 1f <= mContentRect.bottom;
    }

    // --- zoom ---

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public boolean isFullyZoomedOut() {
        return mScaleX <= 1f && mScaleY <= 1f;
    }

    /**
     * Multiplies the scale by the factors, keeping the chart pixel (x, y) in place. The scale never
     * drops below 1 and the content never leaves the content rectangle.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float px = x - mContentRect.left;
        float py = y - mContentRect.top;
        float newScaleX = Math.max(1f, mScaleX * scaleX);
        float newScaleY = Math.max(1f, mScaleY * scaleY);
        float fx = newScaleX / mScaleX;
        float fy = newScaleY / mScaleY;
        mTransX = (mTransX - px) * fx + px;
        mTransY = (mTransY - py) * fy + py;
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        limitTranslation();
    }

    /** Moves the zoomed content by the pixel distances; returns true if it moved. */
    public boolean translate(float dx, float dy) {
        float oldX = mTransX;
        float oldY = mTransY;
        mTransX += dx;
        mTransY += dy;
        limitTranslation();
        return oldX != mTransX || oldY != mTransY;
    }

    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mTransX = 0f;
        mTransY = 0f;
    }

    private void limitTranslation() {
        float minTransX = -mContentRect.width() * (mScaleX - 1f);
        float minTransY = -mContentRect.height() * (mScaleY - 1f);
        mTransX = Math.min(0f, Math.max(minTransX, mTransX));
        mTransY = Math.min(0f, Math.max(minTransY, mTransY));
    }
}
