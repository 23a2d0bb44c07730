/*
 * Launches the app against the gateway stub, visits another screen and comes back, then presses
 * Home. In the background it checks the notifications posted for a time sync and a live alarm,
 * what tapping the alarm opens, and how both notifications are removed. Notifications are read
 * through the notification manager shadow, and AppHost keeps the looper running while each wait
 * polls their count.
 */
package com.zendalix.ac;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.activity.AlarmRecordsActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.activity.NotifySetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the app in the background (another screen and back, then Home): the gateway's time sync and a live alarm
 * become status-bar notifications; tapping the alarm opens that device's alarm records and clears the alarm
 * notifications; the sync's done event removes its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void notificationsInBackground() throws Exception {
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        MainActivity main = host.launchWithDemoAccount();
        host.waitForText("Chiller A1", 15000);
        // As a user reaches Home: to another screen and back first.
        ((NavigationView) main.findViewById(R.id.main_menu)).getMenu()
                .performIdentifierAction(R.id.main_menu_notifies_btn, 0);
        host.runUntil(NotifySetupActivity.class, 3000);
        host.back();
        host.runUntil(MainActivity.class, 3000);
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Pauses and stops the top activity, and marks the app as in the background, so the next
        // activity started is not paused a second time.
        host.home();
        // With false the stub reports a sync in progress; its ticker names the gateway's address.
        gw.sendSync(false);
        host.until(() -> notifications.size() == 1, 5000);
        Notification sync = notifications.getAllNotifications().get(0);
        assertEquals("2000.14.0.0.1 is synchronizing its time zone", sync.tickerText.toString());
        gw.sendAlarm("ag300demo", 0, "Right Compressor Z Kurtosis", 4);
        host.until(() -> notifications.size() == 2, 5000);
        // The list order is not relied on; the alarm is whichever notification is not the sync
        // one, compared by identity.
        Notification alarm = notifications.getAllNotifications().get(0) == sync
                ? notifications.getAllNotifications().get(1) : notifications.getAllNotifications().get(0);
        assertEquals("Chiller A1: Right Compressor Z Kurtosis alarm", alarm.tickerText.toString());
        TextView title = alarm.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_title);
        // Status 4 gives the "Early warning" title, matching AlarmFilterTest's status table.
        assertEquals("Early warning", title.getText().toString());

        // Sending the PendingIntent queues an activity start, which AppHost's dispatch then
        // performs in the next run.
        alarm.contentIntent.send();
        AlarmRecordsActivity records = host.runUntil(AlarmRecordsActivity.class, 3000);
        AG300Response.DeviceDetailInfo device = records.getIntent().getParcelableExtra("Key_DeviceInfo");
        assertEquals("Chiller A1", device.name);
        // Opening the records clears the alarm notifications, so only the sync one stays.
        host.until(() -> notifications.size() == 1, 3000);
        assertEquals(sync, notifications.getAllNotifications().get(0));

        // With true the stub reports the sync as done, which removes its notification.
        gw.sendSync(true);
        host.until(() -> notifications.size() == 0, 5000);
    }
}
