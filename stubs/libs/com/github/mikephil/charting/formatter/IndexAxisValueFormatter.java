/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IndexAxisValueFormatter as
 * changed in the app's modified 3.0.x build (no registry serves it). Labels an axis position by
 * index into a string array. The fork keeps a value count apart from the array: callers may set
 * fewer strings (or none) than the count, so a position past the array gives "".
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public class IndexAxisValueFormatter implements IAxisValueFormatter {

    private String[] mValues = new String[0];
    private int mValueCount = 0;

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(String[] values) {
        setValues(values);
    }

    /** Rounds the value to an index; positions outside the count or the array give "". */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (index < 0 || index >= mValueCount || index >= mValues.length) {
            return "";
        }
        String text = mValues[index];
        return text == null ? "" : text;
    }

    public String[] getValues() {
        return mValues;
    }

    /** Null is taken as no strings. The count follows the array until setValueCount changes it. */
    public void setValues(String[] values) {
        mValues = values == null ? new String[0] : values;
        mValueCount = mValues.length;
    }

    public int getValueCount() {
        return mValueCount;
    }

    /** Number of label positions, independent of the strings set. */
    public void setValueCount(int count) {
        mValueCount = Math.max(0, count);
    }
}
