/*
 * Tests MultiNetManager.startPnp while the app believes it is on Wi-Fi. The ralrarel.pnp.broadcast
 * property points discovery at loopback, and the shadow ConnectivityManager reports a connected
 * Wi-Fi network. The first run, with a GatewayStub answering, must post the stub's demo account.
 * The second run, after the stub is stopped, must post a result with no account.
 */
package com.ralrarel.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.event.PnpDiscoverResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * MultiNetManager.startPnp on Wi-Fi: the discovery broadcast (to 127.0.0.1 through ralrarel.pnp.broadcast) on
 * getIPV4Port() finds the gateway stand-in's account; with no gateway answering the result is null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AG300Application.class)
public class PnpDiscoverTest {

    private final PostedEvents events = new PostedEvents();
    private GatewayStub gw;

    @After
    public void tearDown() {
        EventBusPublisher.unregister(events);
        if (gw != null) {
            gw.stop();
        }
    }

    @Test
    public void startPnpFindsTheGatewayOnWifi() throws Exception {
        // Set before startPnp so the broadcast goes to loopback, where the stub listens.
        System.setProperty("ralrarel.pnp.broadcast", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, since this test is about startPnp on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Started before discovery so its answer is there for the first run.
        gw = GatewayStub.start(new File("stubs/gateway/gateways.json"), 0, 0, 49999);
        EventBusPublisher.register(events);

        MultiNetManager.instance().startPnp();
        // The account carries the stub's username and password, and a bare host with no port.
        PnpDiscoverResultEvent found = events.next(PnpDiscoverResultEvent.class);
        assertEquals("ag300demo", found.getAccount().getUsername());
        assertEquals("demo1234", found.getAccount().getPassword());
        assertEquals("127.0.0.1", found.getAccount().getAddress());

        // Cleared so tearDown doesn't stop the stub twice.
        gw.stop();
        gw = null;
        MultiNetManager.instance().startPnp();
        // Waits 15 s instead of the default 10 s, giving the unanswered discovery time to post its
        // result.
        PnpDiscoverResultEvent none = events.next(PnpDiscoverResultEvent.class, 15000);
        assertNull(none.getAccount());
    }
}
