/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the app uses a
 * modified 3.0.x build that no registry serves). Enabled flag, text size (given in dp) and colour, offsets.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** Text size in dp, kept between 6 and 24. */
    public void setTextSize(float size) {
        size = Math.max(6f, Math.min(24f, size));
        mTextSize = Utils.convertDpToPixel(size);
    }

    /** Text size in pixels. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
