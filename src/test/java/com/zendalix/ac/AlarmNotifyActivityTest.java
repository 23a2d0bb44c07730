/*
 * Starts AlarmNotifyActivity directly from a hand-built AlarmEventInfo, without the launcher or
 * the gateway stub. It then checks the activity's texts, the tone's one-minute limit and the check
 * button. The media shadow and create listener are set up as in AlarmDialogTest, so players.get(0)
 * is the tone.
 */
package com.zendalix.ac;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.activity.AlarmNotifyActivity;
import com.zendalix.ac.activity.AlarmRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AlarmNotifyActivity started with Key_AlarmEventInfo shows the alarm like the dialog, plays the tone for at most
 * a minute, and its check button opens that device's alarm records.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotifyActivityTest {

    @Test
    public void showsTheAlarmOfItsIntent() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zendalix.ac/" + R.raw.motor_alarming),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Sets the same register host property that AppHost.startGateway sets, here with no stub
        // running.
        System.setProperty("longtooth.register.host", "127.0.0.1");
        AG300Response.AlarmEventInfo info = new AG300Response.AlarmEventInfo();
        info.address = "2000.14.0.0.1";
        info.device_name = "Chiller A2";
        info.device_type = 1;
        info.device_index = 1;
        info.node_type = 32;
        info.name = "Left Machine Overload";
        // Status 3 reads as "Warning", consistent with AlarmFilterTest's status table.
        info.alarm_status = 3;
        AppHost host = new AppHost().grantAllPermissions();

        // The cast selects the Parcelable overload of putExtra, which the activity reads back as
        // Key_AlarmEventInfo.
        Activity alarm = host.start(new Intent(RuntimeEnvironment.getApplication(), AlarmNotifyActivity.class)
                .putExtra("Key_AlarmEventInfo", (Parcelable) info));
        assertEquals("Warning", ((TextView) alarm.findViewById(R.id.dialog_alarm_type_tv)).getText().toString());
        // The event's name "Left Machine Overload" is expected in sentence case.
        assertEquals("Chiller A2: Left machine overload alarm",
                ((TextView) alarm.findViewById(R.id.dialog_alarm_info_tv)).getText().toString());
        assertTrue(players.get(0).isPlaying());
        // Moves the main looper's clock 60 s at once, so main-thread work due within that minute
        // runs now instead of waiting in real time, as AppHost.run would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse("the tone stops after a minute", players.get(0).isPlaying());

        alarm.findViewById(R.id.dialog_check_btn).performClick();
        AlarmRecordsActivity records = host.runUntil(AlarmRecordsActivity.class, 3000);
        AG300Response.DeviceDetailInfo device = records.getIntent().getParcelableExtra("Key_DeviceInfo");
        // The records screen's device carries the event's address and device index.
        assertEquals("2000.14.0.0.1", device.address);
        assertEquals(1, device.index);
        // Check also finishes this activity; AppHost's dispatch destroys finishing activities
        // during runUntil.
        assertTrue(alarm.isDestroyed());
    }
}
