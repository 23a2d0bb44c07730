/*
 * Labels x-axis positions with a shortened form of the string stored at that index.
 */
package com.zendalix.ac.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class DateXAxisFormatter extends IndexAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // 處理ExpandAxisMinimum後會出現的負index問題
        int index = Math.round(value);

        // Only whole, in-range indices get a label: 2.5 rounds to 3 but truncates to 2, so it gets
        // "", as does -1.
        if (index < 0 || index >= getValueCount() || index != (int) value) {
            return "";
        }

        String[] values = getValues();
        if (values == null || values.length <= index) return "";

        String str = values[index];
        if (str == null || str.length() == 0) return "";

        String result;
        // Falls back by length: 16 or more characters yields characters 11 to 15, 10 to 15 yields
        // 5 to 9, 7 to 9 yields 5 and 6, and shorter strings are shown whole.
        try {
            result = str.substring(11, 16);
        } catch (Exception e) {
            try {
                result = str.substring(5, 10);
            } catch (Exception e1) {
                try {
                    result = str.substring(5, 7);
                } catch (Exception e2) {
                    result = str;
                }
            }
        }
        return result;
    }
}
