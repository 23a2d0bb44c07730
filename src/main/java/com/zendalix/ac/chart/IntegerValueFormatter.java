/*
 * Shows chart entry values as integers by truncating toward zero: 2.9 gives "2" and -2.9 gives
 * "-2".
 */
package com.zendalix.ac.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class IntegerValueFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.valueOf((int)value);
    }
}
