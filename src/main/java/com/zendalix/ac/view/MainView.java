/*
 * Callbacks for the main screen: it shows the devices wrapper and a bar chart, and starts the
 * register service on request.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.github.mikephil.charting.data.BarEntry;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.DevicesWrap;

public interface MainView extends BaseView {
    void updateDatas(@NonNull DevicesWrap devicesWrap);

    void updateBarChart(@NonNull ChartDataSet<BarEntry> barEntryChartDataSet);

    void startRegisterService();
}
