/*
 * Mutable builder for chart input: series values, per-series colors, x-axis labels with a label
 * count, and a y-axis range, with every setter returning this for chaining. The range setters only
 * ever widen the stored bounds, so calling them once per series gives a range that covers all of
 * them. The list setters append to the stored lists rather than replace them, while setXAxisLabels
 * replaces the labels.
 */
package com.zendalix.ac.bean;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class ChartDataSet<E extends Entry> {

    private List<List<E>> seriesVals;
    private List<Integer> seriesColors;
    private List<String> xAxisLabels;
    private int xAxisLabelsCount;
    private Float max = null;
    private Float min = null;
    private ParaIndex paraIndex;

    public ChartDataSet() {
    }

    public ChartDataSet(@NonNull ParaIndex paraIndex) {
        this.paraIndex = paraIndex;
    }


    /**
     * Stores the defaults 1 and 0 when the bounds were never set. If max does not exceed min, it
     * returns min raised by 2%: min 5 gives 5.1 and min -5 gives -4.9.
     */
    public float getMax() {
        if (max == null) {
            max = 1f;
        }
        if (min == null) {
            min = 0f;
        }
        if (max <= min) {
            if (min < 0) {
                return min * 0.98f;
            } else {
                return min * 1.02f;
            }
        } else {
            return max;
        }
    }

    /**
     * Pads the value by 2% upward before comparing: 100 becomes 102 and -10 becomes -9.8. A null
     * argument is ignored, and a smaller value never lowers the stored max.
     */
    public ChartDataSet<E> setMax(Float max) {
        if (max == null) {
            return this;
        }
        if (max < 0) {
            max *= 0.98f;
        } else {
            max *= 1.02f;
        }
        if (this.max == null || max > this.max) {
            this.max = max;
        }
        return this;
    }


    /**
     * Stores 0 on first read if setMin was never given a value.
     */
    public float getMin() {
        if (min == null) {
            min = 0f;
        }
        return min;
    }

    /**
     * Pads the value downward, more for negatives: 50 becomes 49 and -10 becomes -11. Only a
     * smaller result replaces the stored min.
     */
    public ChartDataSet<E> setMin(Float min) {
        if (min == null) {
            return this;
        }
        if (min < 0) {
            min *= 1.1f;
        } else {
            min *= 0.98f;
        }
        if (this.min == null || min < this.min) {
            this.min = min;
        }
        return this;
    }

    public List<Integer> getSeriesColors() {
        return seriesColors;
    }


    public ChartDataSet<E> setSeriesColors(List<Integer> seriesColors) {
        if (seriesColors == null) {
            return this;
        }
        if (this.seriesColors == null) {
            this.seriesColors = new ArrayList<>(3);
        }
        this.seriesColors.addAll(seriesColors);

        return this;
    }

    public ChartDataSet<E> addSeriesColor(int color) {
        if (this.seriesColors == null) {
            seriesColors = new ArrayList<>(3);
        }
        seriesColors.add(color);

        return this;
    }

    public List<List<E>> getSeriesVals() {
        return seriesVals;
    }


    /**
     * Appends the given series to any already stored, so calling it twice accumulates both lists.
     * A null argument leaves them untouched.
     */
    public ChartDataSet<E> setSeriesVals(List<List<E>> seriesVals) {
        if (seriesVals == null) {
            return this;
        }
        if (this.seriesVals == null) {
            this.seriesVals = new ArrayList<>(3);
        }
        this.seriesVals.addAll(seriesVals);

        return this;
    }

    public ChartDataSet<E> addSeriesVal(List<E> seriesVal) {
        if (seriesVal == null) {
            return this;
        }
        if (this.seriesVals == null) {
            seriesVals = new ArrayList<>(3);
        }
        seriesVals.add(seriesVal);

        return this;
    }

    public List<String> getXAxisLabels() {
        return xAxisLabels;
    }


    /**
     * Replaces the labels and resets the count to their size. A null list leaves the previous
     * count as it was.
     */
    public ChartDataSet<E> setXAxisLabels(List<String> xAxisLabels) {
        this.xAxisLabels = xAxisLabels;
        if (this.xAxisLabels != null) {
            xAxisLabelsCount = this.xAxisLabels.size();
        }
        return this;
    }

    /**
     * The count only grows: a value not above the current count is ignored.
     */
    public ChartDataSet<E> setXAxisLabelsCount(int xAxisLabelsCount) {
        if (xAxisLabelsCount > this.xAxisLabelsCount) {
            this.xAxisLabelsCount = xAxisLabelsCount;
        }
        return this;
    }

    public int getXAxisLabelsCount() {
        return xAxisLabelsCount;
    }

    public ParaIndex getParaIndex() {
        return paraIndex;
    }
}
