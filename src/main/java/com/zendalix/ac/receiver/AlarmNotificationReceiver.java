/*
 * Handles a tap on an alarm notification. It publishes an AlarmNotificationClickEvent, which
 * ResidentService passes to AlarmProcessor to cancel the alarm notifications, and it opens
 * AlarmRecordsActivity with the device info the notification carried.
 */
package com.zendalix.ac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.activity.AlarmRecordsActivity;
import com.zendalix.ac.event.AlarmNotificationClickEvent;

/**
 * 收到告警通知点击广播后，发布通知点击事件，并跳转到告警记录界面
 */

public class AlarmNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "PushRelatedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBusPublisher.instance().publish(new AlarmNotificationClickEvent());
        Intent i = new Intent(context, AlarmRecordsActivity.class);
        // The cast selects the Parcelable overload of putExtra; a missing extra is passed on as
        // null.
        i.putExtra("Key_DeviceInfo", (Parcelable) intent.getParcelableExtra("Key_DeviceInfo"));
        // NEW_TASK is needed because a receiver's context is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
