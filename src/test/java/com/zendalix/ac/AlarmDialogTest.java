/*
 * Drives the app against the gateway stub and checks two live alarms that arrive while the home
 * screen is in front: the dialog's type and info texts, the tone player each alarm starts, and
 * what each dialog button does. The media shadow is primed with the tone resource, and a create
 * listener records every MediaPlayer in creation order, so players.get(0) and players.get(1) are
 * taken as the tones of the first and second alarm. The second alarm is expected to reuse the same
 * Dialog object, since the test waits on that instance to show again.
 */
package com.zendalix.ac;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.activity.AlarmRecordsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Live alarms with the app in front: the gateway's alarm (vibration node) and early warning (PLC node) show the
 * alarm dialog with device and node, with the looping alarm tone; cancel closes it, check opens that device's
 * alarm records.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmDialogTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void alarmDialogInFront() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // The tone resource gets a 120000 ms duration and no preparation delay, so the shadow
        // player can prepare and play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zendalix.ac/" + R.raw.motor_alarming),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The indexes below assume that each alarm creates exactly one new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Started before the launch, so the register host and port properties it sets are already
        // in place when the app starts.
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        host.launchWithDemoAccount();
        // Alarms are sent only once the demo gateway's device list is showing.
        host.waitForText("Chiller A1", 15000);

        // The asserts below show index 0 as Chiller A1 and status 1 read as "Warning".
        gw.sendAlarm("ag300demo", 0, "Left Compressor X RMS", 1);
        // The alarm arrives through the stub while AppHost keeps the looper running, so this polls
        // for up to 5 s; getLatestDialog is null until a dialog has been shown.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Warning", text(dialog, R.id.dialog_alarm_type_tv));
        assertEquals("Chiller A1: Left Compressor X RMS alarm", text(dialog, R.id.dialog_alarm_info_tv));
        assertTrue(players.get(0).isPlaying());
        dialog.findViewById(R.id.dialog_cancel_btn).performClick();
        // Gives the dismissal and the tone stop time to be processed before both are checked.
        host.run(200);
        assertFalse(dialog.isShowing());
        assertFalse(players.get(0).isPlaying());

        gw.sendAlarm("ag300demo", 1, "Power Supply Voltage Too High", 2);
        // Waits on the same instance; a new Dialog for this alarm would make this time out.
        host.until(dialog::isShowing, 5000);
        assertEquals("Early warning", text(dialog, R.id.dialog_alarm_type_tv));
        assertEquals("Chiller A2: Power supply voltage too high alarm", text(dialog, R.id.dialog_alarm_info_tv));
        assertTrue(players.get(1).isPlaying());
        dialog.findViewById(R.id.dialog_check_btn).performClick();
        AlarmRecordsActivity records = host.runUntil(AlarmRecordsActivity.class, 3000);
        // Pressing check stops the tone, just as cancel did.
        assertFalse(players.get(1).isPlaying());
        // The records screen gets the alarm's device as the parcelable "Key_DeviceInfo" extra.
        AG300Response.DeviceDetailInfo device = records.getIntent().getParcelableExtra("Key_DeviceInfo");
        assertEquals("Chiller A2", device.name);
        assertEquals(1, device.index);
        // The sent name "Power Supply Voltage Too High" is expected in sentence case here, as in
        // the dialog text.
        host.waitForText("Power supply voltage too high", 10000);
    }

    /**
     * Fails with a cast or null error if the id is missing or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
