/*
 * Checks the pieces login relies on without the app's own Application class. One test calls
 * MultiNetManager directly and collects the results it publishes; the other calls
 * CommonUtils.validateForm and reads the toast it shows. Register results arrive asynchronously,
 * so each is awaited with an 8 s limit through PostedEvents.next. The register cases share one
 * manager instance and run in sequence, and the last one moves the main looper's clock so that the
 * keep-alive check finds an overdue register.
 */
package com.zendalix.ac;

import android.os.Looper;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.PostedEvents;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules login rests on: MultiNetManager's register results and CommonUtils.validateForm. The application is
 * the SDK's alone (App installs LeakCanary, which allows one App per JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginRulesTest.SdkApp.class)
public class LoginRulesTest {

    public static class SdkApp extends AG300Application {
    }

    private GatewayStub gw;
    private ServerSocket silent;
    /**
     * Registered in registerResults and unregistered in tearDown; unregistering a subscriber that
     * was never registered is left to EventBusPublisher.
     */
    private final PostedEvents events = new PostedEvents();

    @After
    public void tearDown() throws Exception {
        EventBusPublisher.unregister(events);
        // gw is null after validateFormNamesTheFirstEmptyField, which starts no servers.
        if (gw != null) {
            silent.close();
            gw.stop();
        }
    }

    /** Refused (with its code), success, connection failed; an auto-register left unanswered fails at the 7 s check. */
    @Test
    public void registerResults() throws Exception {
        gw = AppHost.startGateway();
        silent = new ServerSocket(0);
        silent.setSoTimeout(5000);
        EventBusPublisher.register(events);
        String lab = "127.0.0.1:" + gw.getTcpPort();

        SimpleAccount wrong = new SimpleAccount("ag300lab", "wrong", lab);
        MultiNetManager.instance().register(wrong);
        RegisterResultEvent refused = events.next(RegisterResultEvent.class, 8000);
        assertEquals(RegisterResultEvent.RegisterType.RegisterFailed, refused.getEvent());
        assertEquals(RegisterResultEvent.FailedCode.Error, refused.getFailedCode());
        // a manual failure gives the account back without its password: the same account by address only
        assertEquals(wrong, refused.getAccount());
        assertNull(refused.getAccount().getPassword());

        MultiNetManager.instance().register(new SimpleAccount("ag300lab", "lab5678", lab));
        RegisterResultEvent ok = events.next(RegisterResultEvent.class, 8000);
        assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, ok.getEvent());
        assertEquals("lab5678", ok.getAccount().getPassword());
        assertTrue(ok.getAccount().isRegistered());

        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connect is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MultiNetManager.instance().register(new SimpleAccount("ag300lab", "lab5678", "127.0.0.1:" + closed.getLocalPort()));
        assertEquals(RegisterResultEvent.RegisterType.ConnectionFailed, events.next(RegisterResultEvent.class, 8000).getEvent());

        String silentAddress = "127.0.0.1:" + silent.getLocalPort();
        MultiNetManager.instance().autoRegister(new SimpleAccount("ag300lab", "lab5678", silentAddress));
        // Waiting for the connection and its first byte ensures the auto-register is in flight
        // before the clock is moved.
        Socket app = silent.accept();
        app.setSoTimeout(5000);
        app.getInputStream().read();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Dropping whatever was posted while the clock moved means next() can only return the
        // result of the keep-alive check.
        events.clear();
        MultiNetManager.instance().checkKeepAlive("tick");
        AlwaysRegisterResultEvent timedOut = events.next(AlwaysRegisterResultEvent.class, 8000);
        assertEquals(RegisterResultEvent.RegisterType.RegisterFailed, timedOut.getEvent());
        assertEquals(silentAddress, timedOut.getAccount().getAddress());
        assertEquals("lab5678", timedOut.getAccount().getPassword());
        // An auto-register failure arrives only as AlwaysRegisterResultEvent, and it keeps the
        // password, unlike the manual failure above.
        assertFalse(events.has(RegisterResultEvent.class));
    }

    @Test
    public void validateFormNamesTheFirstEmptyField() {
        // A blank " " counts as empty. The fields are checked in the order account, password,
        // address, and the first empty one picks the toast.
        assertFalse(CommonUtils.validateForm(" ", "", ""));
        assertEquals(text(R.string.validate_account_empty_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.validateForm("user", "", ""));
        assertEquals(text(R.string.validate_password_empty_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.validateForm("user", "pw", " "));
        assertEquals(text(R.string.validate_address_empty_txt), ShadowToast.getTextOfLatestToast());
        // Comparing the toast count before and after shows that a valid form adds no toast.
        int shown = ShadowToast.shownToastCount();
        assertTrue(CommonUtils.validateForm("user", "pw", "2000.14.0.0.1"));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
