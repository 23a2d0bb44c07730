/*
 * Callbacks for a vibration chart screen. Its caller enables the kurtosis, speed and acceleration
 * sub-types and configures per-axis UI for RMS, kurtosis and FFT views. It also fills and selects
 * tabs, pushes line or bar chart data, updates per-axis readouts, and resets or clears the chart
 * area.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.zendalix.ac.bean.ChartDataSet;

public interface VibrChartsView extends BaseView {
    void updateLineChart(@NonNull ChartDataSet<Entry> chartDataSet);

    void updateBarChart(@NonNull ChartDataSet<BarEntry> chartBarDataSet);

    void setupTheVibrSubTypesEnable(boolean kurtosis, boolean speed, boolean accel);

    /**
     * Each of these setup methods takes x, y and z enable flags, paired in the same order with the
     * display names of those axes.
     */
    void setupTheVibrationKurtosisUI(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void setupTheVibrationAcceleFFTUI(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void setupTheVibrationSpeedFFTUI(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void setupTheVibrationRMSUI(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void setupTheRMSDefaultAxisTypes(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void setupTheFFTDefaultAxisTypes(boolean x, boolean y, boolean z, String xName, String yName, String zName);

    void clearTabsForTabLayout();

    /**
     * Tabs are added one by one after clearTabsForTabLayout; selectTheDefaultTab takes an index
     * into the tabs added.
     */
    void addTabForTabLayout(String tab);

    void selectTheDefaultTab(int defaultSelectedIndex);

    void setupTheVibrRMSNoRealTimeUI(boolean xseries, boolean yseries, boolean zseries, String xName, String yName, String zName);

    void setupTheVibrKurtosisNoRealTimeUI(boolean xseries, boolean yseries, boolean zseries, String xName, String yName, String zName);

    /**
     * Per-axis readouts: names and values arrive as ready-made strings, in x, y, z order.
     */
    void updateVibrRMSAxisNameValues(String xName, String yName, String zName, String xValue, String yValue, String zValue);

    void updateVibrKurtosisAxisNameValues(String xName, String yName, String zName, String xValue, String yValue, String zValue);

    void resetActivityLoadingChart();

    void clearTheChartContainer();
}
