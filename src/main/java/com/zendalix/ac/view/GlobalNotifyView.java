/*
 * Callbacks to show an alarm notification dialog for an alarm event, and to dismiss it.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;

public interface GlobalNotifyView extends BaseView {
    void global_showAlarmNotifyDialog(@NonNull AG300Response.AlarmEventInfo alarmInfo);

    void global_dismissAlarmNotifyDialog();
}
