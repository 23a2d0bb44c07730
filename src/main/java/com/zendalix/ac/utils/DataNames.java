/*
 * Turns data point keys into display text by finding a string resource whose name is the
 * normalized key, caching every answer. The public constants are English names that can serve as
 * such keys, and getDataName resolves them through reflection on the generated R.string class.
 */
package com.zendalix.ac.utils;

import android.support.v4.util.ArrayMap;

import com.zendalix.ac.R;
import com.zendalix.ac.app.App;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Description : 数据点的名称工具类 <br>
 */
public class DataNames {

    /**
     * Each constant's value, not its Java name, is what getDataName normalizes: this one becomes
     * "power_supply_voltage_too_high".
     */
    public static final String power_supply_voltage_too_high = "Power Supply Voltage Too High";
    public static final String power_supply_voltage_too_low = "Power Supply Voltage Too Low";
    public static final String power_supply_phase_sequence_abnormal = "Power Supply Phase Sequence Abnormal";
    public static final String left_machine_current_too_high = "Left Machine Current Too High";
    public static final String left_machine_high_pressure_too_high = "Left Machine High Pressure Too High";
    public static final String left_machine_low_pressure_too_low = "Left Machine Low Pressure Too Low";
    public static final String left_machine_spit_out_temperature_overheated = "Left Machine Spit Out Temperature Overheated";
    public static final String left_machine_spit_out_overheated_lack = "Left Machine Spit Out Overheated Lack";
    public static final String left_machine_oil_level_abnormal = "Left Machine Oil Level Abnormal";
    public static final String left_machine_overload = "Left Machine Overload";
    public static final String left_machine_current = "Left Machine Current";
    public static final String left_machine_high_pressure = "Left Machine High Pressure";
    public static final String left_machine_low_pressure = "Left Machine Low Pressure";
    public static final String left_machine_spit_out_temperature = "Left Machine Spit Out Temperature";
    /**
     * The hyphen in "Built-in" is turned into an underscore, giving
     * "left_machine_built_in_protector_abnormal".
     */
    public static final String left_machine_built_in_protector_abnormal = "Left Machine Built-in Protector Abnormal";
    public static final String left_machine_freezing_capacity = "Left Machine Freezing Capacity";
    public static final String left_machine_total_work_hour = "Left Machine Total Work Hour";
    public static final String left_machine_total_startup_times = "Left Machine Total Startup Times";
    public static final String left_machine_loading_and_unloading_status = "Left Machine Loading And Unloading Status";
    public static final String left_machine_working_abnormal = "Left Machine Working Abnormal";
    public static final String left_machine_working_status = "Left Machine Working Status";
    public static final String right_machine_current_too_high = "Right Machine Current Too High";
    public static final String right_machine_high_pressure_too_high = "Right Machine High Pressure Too High";
    public static final String right_machine_low_pressure_too_low = "Right Machine Low Pressure Too Low";
    public static final String right_machine_spit_out_temperature_overheated = "Right Machine Spit Out Temperature Overheated";
    public static final String right_machine_spit_out_overheated_lack = "Right Machine Spit Out Overheated Lack";
    public static final String right_machine_oil_level_abnormal = "Right Machine Oil Level Abnormal";
    public static final String right_machine_overload = "Right Machine Overload";
    public static final String right_machine_current = "Right Machine Current";
    public static final String right_machine_high_pressure = "Right Machine High Pressure";
    public static final String right_machine_low_pressure = "Right Machine Low Pressure";
    public static final String right_machine_spit_out_temperature = "Right Machine Spit Out Temperature";
    public static final String right_machine_built_in_protector_abnormal = "Right Machine Built-in Protector Abnormal";
    public static final String right_machine_freezing_capacity = "Right Machine Freezing Capacity";
    public static final String right_machine_total_work_hour = "Right Machine Total Work Hour";
    public static final String right_machine_total_startup_times = "Right Machine Total Startup Times";
    public static final String right_machine_loading_and_unloading_status = "Right Machine Loading And Unloading Status";
    public static final String right_machine_working_abnormal = "Right Machine Working Abnormal";
    public static final String right_machine_working_status = "Right Machine Working Status";
    public static final String cooling_water_flow_abnormal = "Cooling Water Flow Abnormal";
    /**
     * The lookup uses the value, so this resolves through "entry_water_antifreeze_abnormal", not
     * through the constant's own name.
     */
    public static final String enter_water_antifreeze_abnormal = "Entry Water Antifreeze Abnormal";
    public static final String exit_water_antifreeze_abnormal = "Exit Water Antifreeze Abnormal";
    public static final String cooling_water_entry_temperature = "Cooling Water Entry Temperature";
    public static final String cooling_water_exit_temperature = "Cooling Water Exit Temperature";
    public static final String ice_water_flow_abnormal = "Ice Water Flow Abnormal";
    public static final String ice_water_flow_lack = "Ice Water Flow Lack";
    public static final String ice_water_temperature_in_reverse = "Ice Water Temperature In Reverse";
    public static final String ice_water_entry_temperature = "Ice Water Entry Temperature";
    public static final String ice_water_exit_temperature = "Ice Water Exit Temperature";
    public static final String abnormal_status = "Abnormal Status";
    public static final String measure_temperature_offline = "Measure Temperature Offline";
    public static final String measure_pressure_offline = "Measure Pressure Offline";


    /**
     * Single-word keys only need lowercasing, so "Energy" becomes "energy".
     */
    public static final String energy = "Energy";
    public static final String voltage = "Voltage";


    /**
     * Cache from raw key to resolved text; failed lookups are stored as empty strings too, so each
     * key is resolved by reflection at most once.
     */
    private static final ArrayMap<String, String> DataNames = new ArrayMap<>();

    public static String getDataName(String key) {
        // Null and empty keys return an empty string without touching the cache.
        if (key == null || key.length() == 0) {
            return "";
        }

        String name = DataNames.get(key);
        // A cached empty string is still non-null, so an earlier failure is returned here without
        // retrying.
        if (name != null) {
            return name;
        }

        // 按名称反射查找同名的字符串资源，结果缓存
        try {
            // Normalizes the key: hyphens and spaces become underscores and the result is
            // lowercased with Locale.ROOT so the field name does not depend on the device
            // language; e.g. "Left Machine Current" becomes "left_machine_current".
            Field field = R.string.class.getDeclaredField(key.replace('-', '_').replace(' ', '_').toLowerCase(Locale.ROOT));
            field.setAccessible(true);
            // The static R.string field holds the resource id, read with a null instance;
            // getString then returns the text for the current locale.
            name = App.getContext().getResources().getString(field.getInt(null));
        } catch (Exception e) {
            e.printStackTrace();
            // A key with no matching field, or an id the resources cannot resolve, yields an empty
            // name.
            name = "";
        }
        // The result, found or empty, is cached under the original key rather than the normalized
        // one, so keys differing only in case or separators each get their own entry.
        DataNames.put(key, name);
        return name;
    }
}
