/*
 * Holds one required selected parameter index, set in the constructor and returned unchanged by
 * its only getter.
 */
package com.zendalix.ac.event;

import android.support.annotation.NonNull;

import com.zendalix.ac.bean.ParaIndex;

/**
 * @Describe : 选中了特征参数
 */
public class ParaIndexSelectedEvent {
    private ParaIndex selectedParaIndex;

    public ParaIndexSelectedEvent(@NonNull ParaIndex selectedParaIndex) {
        this.selectedParaIndex = selectedParaIndex;
    }

    public ParaIndex getSelectedParaIndex() {
        return selectedParaIndex;
    }
}
