/*
 * Wraps a required alarm report acknowledgment; its getters read the address and the alarm event
 * info directly from the wrapped object on each call.
 */
package com.zendalix.ac.event;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

/**
 * @Describe : 报警弹窗
 */
public class AlarmNotifyDialogEvent {

    private AG300Response.PPEventReportAlarmInfoACK alarmInfoACK;

    public AlarmNotifyDialogEvent(@NonNull AG300Response.PPEventReportAlarmInfoACK ptReporAlarmInfoACK) {
        this.alarmInfoACK = ptReporAlarmInfoACK;
    }

    public String getAddress() {
        return alarmInfoACK.getAddress();
    }

    public AG300Response.AlarmEventInfo getAlarmEventInfo() {
        return alarmInfoACK.alarmEventInfo;
    }
}
