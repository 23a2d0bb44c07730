/*
 * Maps an X-axis position to the label at that index in the formatter's value array, and returns
 * an empty string when no label applies.
 */
package com.zendalix.ac.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class SimpleXAxisFormatter extends IndexAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Only whole, in-range indices get a label
        final int index = Math.round(value);
        // A position is dropped when rounding and truncation disagree: 2.6 rounds to 3 but
        // truncates to 2, so it stays blank.
        if (index < 0 || index >= getValueCount() || index != (int) value) {
            return "";
        }

        String[] values = getValues();
        return values == null || values.length <= index ? "" : values[index];
    }
}
