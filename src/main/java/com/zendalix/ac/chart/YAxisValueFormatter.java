/*
 * Formats chart numbers below 1000 with decimal patterns and larger ones with a K, M, B or T
 * suffix through makePretty. The value path keeps two decimals. The axis path drops trailing zeros
 * below 1000 and cuts shortened text to five characters. The third overload returns
 * caller-supplied text below 1000.
 */
package com.zendalix.ac.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class YAxisValueFormatter implements IAxisValueFormatter, IValueFormatter {

    private static final String[] SUFFIX =       new String[] { "", "K", "M", "B", "T" };
    private static final int      MAX_LENGTH = 5;

    /**
     * Always two decimals, for example 5 becomes 5.00; makePretty also uses it.
     */
    private DecimalFormat mSpareFormat = new DecimalFormat("##0.00");
    /**
     * At most two decimals with trailing zeros dropped, for example 2.50 becomes 2.5.
     */
    private DecimalFormat mFormat = new DecimalFormat("#0.##");

    public YAxisValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value < 1000) {
            return mSpareFormat.format(value);
        }
        return makePretty(value, false);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axisBase) {
        if (value < 1000) {
            return mFormat.format(value);
        }

        return makePretty(value, true);
    }

    public String getFormattedValue(float value, String defaultValue) {
        if (value < 1000) {
            return defaultValue;
        }

        return makePretty(value, false);
    }

    /**
     * Scales the number to its thousands group and appends K/M/B/T;
     * with cutflag the numeric part is cut to MAX_LENGTH characters.
     */
    public String makePretty(double number, boolean cutflag) {
        // Example: 123456 gives exponent 5, mantissa 1.23456 and suffix K, then 123.456 formats to
        // 123.46, giving 123.46K, or 123.4K when cut. SUFFIX has five entries, so exponent / 3 is
        // covered only for values below 10^15.
        int exponent = (int) Math.log10(number);
        double mantissa = number / Math.pow(10, exponent);
        String suffix = SUFFIX[exponent / 3];

        double scaled = (mantissa * Math.pow(10, exponent % 3));
        String text = mSpareFormat.format(scaled);
        if (cutflag && text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }

        return text + suffix;
    }
}
