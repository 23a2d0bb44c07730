/*
 * Equality, hash code and ordering all use categoryType alone. Two wraps with the same category
 * but different lists are therefore equal and count as duplicates in a set, and sorting orders
 * wraps by category, ascending.
 */
package com.zendalix.ac.bean;

import android.support.annotation.NonNull;

import java.util.List;

//用于设备详情不同数据的展示
public class DeviceInfoWrap<D> implements Comparable<DeviceInfoWrap> {

    //参数类别标识
    private int categoryType;

    //参数集合
    private List<D> parasList;

    public DeviceInfoWrap(int categoryType, List<D> parasList) {
        this.categoryType = categoryType;
        this.parasList = parasList;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public List<D> getParasList() {
        return parasList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DeviceInfoWrap that = (DeviceInfoWrap) o;

        if (categoryType != that.categoryType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return categoryType;
    }

    @Override
    public int compareTo(@NonNull DeviceInfoWrap o) {
        // Integer.compare gives the ordering without the overflow that subtracting two ints could
        // cause.
        return Integer.compare(categoryType, o.getCategoryType());
    }
}
