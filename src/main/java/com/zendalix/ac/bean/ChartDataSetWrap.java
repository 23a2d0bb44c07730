/*
 * Holds chart data of type D together with its parameters of type P, a parameter type and a period
 * type; none of them can be changed after construction. The three-argument constructor leaves
 * peroidType at its default of 0.
 */
package com.zendalix.ac.bean;

import android.support.annotation.NonNull;

public class ChartDataSetWrap<D, P> {

    private D chartDataSets;
    private P paras;
    private int paraType;
    private int peroidType;

    public ChartDataSetWrap(@NonNull D chartDataSets, @NonNull P paras,
                            int paraType, int peroidType) {
        this.chartDataSets = chartDataSets;
        this.paras = paras;
        this.paraType = paraType;
        this.peroidType = peroidType;
    }

    public ChartDataSetWrap(@NonNull D chartDataSets, @NonNull P paras, int paraType) {
        this.chartDataSets = chartDataSets;
        this.paras = paras;
        this.paraType = paraType;
    }

    public D getChartDataSets() {
        return chartDataSets;
    }

    public P getParas() {
        return paras;
    }

    public int getParaType() {
        return paraType;
    }

    public int getPeroidType() {
        return peroidType;
    }
}
