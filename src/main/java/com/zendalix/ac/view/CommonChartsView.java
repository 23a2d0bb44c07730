/*
 * Callbacks for a chart screen that lists parameters and draws line or bar charts. It can set the
 * title, grid span count, placement of the initially checked item and chart title, show loading in
 * the chart area, or finish when there are no parameters.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.ParaIndex;

import java.util.List;

public interface CommonChartsView extends BaseView {
    void updateDatas(List<ParaIndex> indices);

    void updateLineChart(@NonNull ChartDataSet<Entry> chartDataSet, boolean isAnim);

    void updateBarChart(@NonNull ChartDataSet<BarEntry> chartBarDataSet);

    void setupTheInitCheckedViewCenter();

    void setupTheInitCheckedViewLeft();

    void setupTheActivityForCategory(String title, int spanCount);

    void setupTheChartTitle(String chartTitle);

    void finishTheActivityForNoParas();

    /**
     * Same list update, plus the parameter that starts checked.
     */
    void updateDatas(List<ParaIndex> indices, ParaIndex defaultCheckedIndex);

    void showLoadingInChartContainer();

    void setupStatisTypeRightRBTNText(@StringRes int titleId);
}
