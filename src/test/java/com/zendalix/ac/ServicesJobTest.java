package com.zendalix.ac;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.SettingsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import gatewaystub.GatewayStub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the background services and the push receiver. From the launcher with two saved accounts (one by LongTooth
 * id, one by TCP) RegisterService logs both in; after each login ResidentService reports the push registration id
 * (0x9021) and asks for the notify status (saved by AlarmProcessor); a new registration id from the push service
 * reaches PushRelatedReceiver, which reports it to every saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayStub gw;

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void loginsReportThePushIdAndANewIdGoesToEveryAccount() throws Exception {
        gw = AppHost.startGateway();
        // the id the push service gave this phone (the stand-in keeps it as a sticky broadcast)
        app.sendStickyBroadcast(registration("reg-1"));
        shadowOf(Looper.getMainLooper()).idle();
        String lab = "127.0.0.1:" + gw.getTcpPort();
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", "2000.14.0.0.1"));
        AccountUtils.saveAccount(new SimpleAccount("ag300lab", "lab5678", lab));
        assertTrue(SettingsUtils.readSetting(lab).isVibrNotify());

        AppHost host = new AppHost().grantAllPermissions();
        host.launch();
        host.runUntil(MainActivity.class, 5000);
        waitForTokens(host, "ag300demo reg-1 en", "ag300lab reg-1 en");
        // the lab gateway has vibration alarms off
        assertFalse(SettingsUtils.readSetting(lab).isVibrNotify());
        assertTrue(SettingsUtils.readSetting("2000.14.0.0.1").isVibrNotify());

        app.sendBroadcast(registration("reg-2"));
        waitForTokens(host, "ag300demo reg-2 en", "ag300lab reg-2 en");
    }

    private Intent registration(String id) {
        return new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, id);
    }

    private void waitForTokens(AppHost host, String... reports) throws Exception {
        List<String> expected = Arrays.asList(reports);
        long end = System.currentTimeMillis() + 15000;
        while (!gw.deviceTokens().containsAll(expected)) {
            assertTrue("gateway got " + gw.deviceTokens(), System.currentTimeMillis() < end);
            host.run(200);
        }
    }
}
