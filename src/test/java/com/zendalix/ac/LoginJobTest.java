/*
 * Runs the launch-to-home login against two local servers: the stub gateway, and a plain
 * ServerSocket that accepts connections but never answers. Each submit fills the form on whatever
 * activity is on top and taps the button, and the latest toast shows the outcome. The cases must
 * run in this order, because the login screen and the saved-account state carry over from one case
 * to the next.
 */
package com.zendalix.ac;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.zendalix.ac.activity.LoginActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.service.ResidentService;
import com.zendalix.ac.utils.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher the splash hands on to login (no account saved); the user logs in to the demo
 * gateway by its LongTooth id after an empty field, a gateway that never answers and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private GatewayStub gw;
    private ServerSocket silent;

    @After
    public void tearDown() throws Exception {
        silent.close();
        gw.stop();
    }

    @Test
    public void logInFromLaunch() throws Exception {
        gw = AppHost.startGateway();
        silent = new ServerSocket(0);
        // The timeout bounds accept(), so the test fails rather than hangs if the app never
        // connects.
        silent.setSoTimeout(5000);
        AppHost host = new AppHost().grantAllPermissions();
        assertNotNull(((ImageView) host.launch().findViewById(R.id.splash_iv)).getDrawable());
        host.runUntil(LoginActivity.class, 5000);
        assertNotNull(host.service(ResidentService.class));
        assertNotNull(host.service(SDKCoreService.class));

        // Empty password: it is rejected with a toast before any network step.
        submit(host, "ag300demo", "", "2000.14.0.0.1");
        assertEquals(text(R.string.validate_password_empty_txt), ShadowToast.getTextOfLatestToast());

        String silentAddress = "127.0.0.1:" + silent.getLocalPort();
        // Taken just before the submit; the later check needs at least 6000 ms between here and
        // the give-up toast.
        long sent = SystemClock.uptimeMillis();
        submit(host, "ag300demo", "demo1234", silentAddress);
        Socket app = silent.accept();
        waitToast(host, R.string.authen_toast_info7, 15000);
        assertTrue(SystemClock.uptimeMillis() - sent >= 6000);
        app.setSoTimeout(3000);
        // Reads until -1, which means the app closed the socket. If the socket stays open, read
        // times out after 3 s with SocketTimeoutException and the test fails.
        while (app.getInputStream().read() >= 0) {
            // the register frame, then the close: the app gave the address up
        }

        // A refused password keeps the login screen on top and saves nothing.
        submit(host, "ag300demo", "wrong", "2000.14.0.0.1");
        waitToast(host, R.string.authen_toast_info4, 5000);
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(AccountUtils.getAccounts().isEmpty());

        // On success exactly one account is saved, its alias taken from the server field set in
        // submit, and the stub reports a session for the user.
        submit(host, "ag300demo", "demo1234", "2000.14.0.0.1");
        host.runUntil(MainActivity.class, 5000);
        assertEquals(text(R.string.authen_toast_info6), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountUtils.getAccounts().size());
        SimpleAccount saved = AccountUtils.getAccount("2000.14.0.0.1");
        assertEquals("demo1234", saved.getPassword());
        assertEquals("Plant 1", saved.getAlias());
        assertTrue(gw.command("sessions").contains("-> ag300demo"));
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static void submit(AppHost host, String user, String password, String address) {
        // Works on whatever activity is on top, so the caller must make sure that activity is
        // still the login screen.
        Activity login = host.top();
        ((EditText) login.findViewById(R.id.login_account_et)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        ((EditText) login.findViewById(R.id.login_address_et)).setText(address);
        ((EditText) login.findViewById(R.id.login_server_et)).setText("Plant 1");
        login.findViewById(R.id.login_submit_btn).performClick();
    }

    /**
     * Polls in 50 ms steps until the latest toast matches or the deadline passes, then asserts
     * once. Only the latest toast is compared, so a matching toast that is later covered by
     * another one is missed.
     */
    static void waitToast(AppHost host, int res, long millis) throws Exception {
        String text = text(res);
        long end = System.currentTimeMillis() + millis;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            host.run(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
