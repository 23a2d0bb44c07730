/*
 * Maps a parameter type constant to its unit string from resources and appends that unit to a
 * value for display.
 */
package com.zendalix.ac.utils;

import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;

public class UnitUtils {

    /**
     * A type not listed in the switch leaves the empty string, so getUnitValue returns such a
     * value with no unit.
     */
    public static String getUnit(int paraType) {
        String unit = "";
        switch (paraType) {
            case Constants.NODE_TYPE_TEMPERATURE:
                unit = UIUtils.getString(R.string.unit_temperature);
                break;
            case Constants.NODE_TYPE_VIBRATION:
                unit = UIUtils.getString(R.string.unit_vibration);
                break;
            case Constants.NODE_TYPE_VOLTAGE:
                unit = UIUtils.getString(R.string.unit_voltage);
                break;
            case Constants.NODE_TYPE_CURRENT:
                unit = UIUtils.getString(R.string.unit_current);
                break;
            case Constants.NODE_TYPE_POWER:
                unit = UIUtils.getString(R.string.unit_power);
                break;
            case Constants.NODE_TYPE_RPM:
                unit = UIUtils.getString(R.string.unit_rpm);
                break;
            case Constants.NODE_TYPE_TM:
                unit = UIUtils.getString(R.string.unit_tm);
                break;
            case Constants.NODE_TYPE_FFT://速度FFT
                unit = UIUtils.getString(R.string.unit_speed_fft);
                break;
            case Constants.NODE_TYPE_ACCELE_FFT://加速度FFT
                unit = UIUtils.getString(R.string.unit_accele_fft);
                break;
        }
        return unit;

    }

    public static String getUnitValue(int paraType, String value) {
        // Plain concatenation with no separator: "25" with the temperature type becomes "25"
        // followed directly by the unit_temperature text.
        return value + UnitUtils.getUnit(paraType);
    }

    public static String getUnitValue(ParaIndex index) {
        // Reads the type and value from the given ParaIndex, which therefore must not be null.
        return getUnitValue(index.getParaType(), index.getValue());
    }

}
