/*
 * Part of the MPAndroidChart stand-in (modified 3.0.x build that no registry serves): the axis
 * formatter used when an axis is given none (the app passes null for most Y axes). Formats with
 * the axis's current number of decimals.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {

    private final int mDigits;

    public DefaultAxisValueFormatter(int digits) {
        mDigits = digits;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int digits = axis != null ? axis.mDecimals : mDigits;
        return DefaultValueFormatter.format(value, digits);
    }

    static DecimalFormat pattern(int digits) {
        StringBuilder sb = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            sb.append('.');
            for (int i = 0; i < digits; i++) {
                sb.append('0');
            }
        }
        return new DecimalFormat(sb.toString());
    }
}
