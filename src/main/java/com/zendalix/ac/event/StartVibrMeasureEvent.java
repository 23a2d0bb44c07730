/*
 * Carries one required control table, stored at construction and returned as the same reference by
 * its getter.
 */
package com.zendalix.ac.event;

import android.support.annotation.NonNull;

import com.zendalix.ac.bean.ControlTable;

/**
 * @Describe : 开始振动测量
 */
public class StartVibrMeasureEvent {
    private ControlTable controlTable;

    public StartVibrMeasureEvent(@NonNull ControlTable controlTable) {
        this.controlTable = controlTable;
    }

    public ControlTable getControlTable() {
        return controlTable;
    }
}
