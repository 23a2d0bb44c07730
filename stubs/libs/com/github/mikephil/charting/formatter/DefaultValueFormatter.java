/*
 * Part of the MPAndroidChart stand-in (modified 3.0.x build that no registry serves): the value
 * formatter a data set uses when it is given none. Formats with a fixed number of decimals.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DefaultValueFormatter implements IValueFormatter {

    private final int mDigits;

    public DefaultValueFormatter(int digits) {
        mDigits = Math.max(0, digits);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format(value, mDigits);
    }

    static String format(float value, int digits) {
        String text = DefaultAxisValueFormatter.pattern(Math.max(0, Math.min(10, digits))).format(value);
        // "-0" reads badly on an axis
        return text.matches("-0([.,]0*)?") ? text.substring(1) : text;
    }
}
