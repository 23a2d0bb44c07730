/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (the app uses a
 * modified 3.0.x build that no registry serves). A left or right value axis with top/bottom spacing
 * given in percent of the range.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** Space above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    /** Space below the lowest value, in percent of the range. */
    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public float getSpaceBottom() {
        return mSpacePercentBottom;
    }

    @Override
    protected float getSpaceMinFraction() {
        return mSpacePercentBottom / 100f;
    }

    @Override
    protected float getSpaceMaxFraction() {
        return mSpacePercentTop / 100f;
    }
}
