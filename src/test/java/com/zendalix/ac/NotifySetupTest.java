package com.zendalix.ac;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.activity.NotifySetupActivity;
import com.zendalix.ac.utils.SettingsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's alarm notification settings: the online account's switches show the gateway's state; switching
 * vibration off sets it on the gateway, saves the reply for that address, and the next query reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifySetupTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void switchVibrationNotifyOff() throws Exception {
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        MainActivity main = host.launchWithDemoAccount();
        host.waitForText("Chiller A1", 15000);

        ((NavigationView) main.findViewById(R.id.main_menu)).getMenu()
                .performIdentifierAction(R.id.main_menu_notifies_btn, 0);
        NotifySetupActivity screen = host.runUntil(NotifySetupActivity.class, 3000);
        host.waitForText("2000.14.0.0.1", 5000);
        View vibration = screen.findViewById(R.id.vibration_cb);
        View plc = screen.findViewById(R.id.plc_cb);
        assertTrue(vibration.isSelected());
        assertTrue(plc.isSelected());

        vibration.performClick();
        host.until(() -> !SettingsUtils.readSetting("2000.14.0.0.1").isVibrNotify(), 5000);
        JsonObject set = gw.lastRequest("ag300demo", 0x1509);
        assertEquals(0, set.get("vibration").getAsInt());
        assertEquals(1, set.get("plc").getAsInt());
        assertTrue(SettingsUtils.readSetting("2000.14.0.0.1").isPLCNotify());

        // Polling restarts 6 s after the tap; the gateway's answer keeps the switch off.
        host.run(7500);
        assertFalse(vibration.isSelected());
        assertTrue(plc.isSelected());
    }
}
