/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (3.0.1-3.0.3
 * form, from a modified build that no registry serves). Turns an axis value into its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
