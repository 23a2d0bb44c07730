/*
 * Callback for a vibration measure screen that lists control tables.
 */
package com.zendalix.ac.view;

import com.zendalix.ac.bean.ControlTable;

import java.util.List;

public interface VibrMeasureView extends BaseView {
    void updateDatas(List<ControlTable> controlTables);
}
