/*
 * Runs MultiNetManager over LongTooth against a GatewayStub read from gateways.json. The register
 * host and port properties point LongTooth at the stub's LongTooth port on loopback before
 * LongTooth is started. The test then registers the gateway id until it succeeds, sends a device
 * list query, and sends a padded status query. Every result is taken from one PostedEvents queue
 * that subscribes before anything is sent, so replies are queued even if they arrive before next()
 * is called.
 */
package com.ralrarel.sdk.core;

import android.Manifest;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LongToothProcessor through the LongTooth server stand-in to a gateway's LongTooth id: register, a reply over
 * 512 bytes (a stream), and a command over 512 bytes whose reply comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LongToothProcessorTest.TestApp.class)
public class LongToothProcessorTest {

    /** The AG300 settings without the app's own start-up (services, LeakCanary). */
    public static class TestApp extends AG300Application {
    }

    /** A status query padded past 512 bytes; the gateway reads the fields it knows. */
    static class PaddedQuery extends AG300Command.PPQueryParaStatusCMD {
        /**
         * The 1500 NUL chars are each replaced by 'x', giving 1500 bytes of padding; that alone
         * carries getData() past 512 bytes, as the test checks before sending.
         */
        @com.google.gson.annotations.Expose
        public String padding = new String(new char[1500]).replace('\0', 'x');

        /**
         * Only passes the target address on; the status fields are set by the test after
         * construction.
         */
        PaddedQuery(String address) {
            super(address);
        }
    }

    /**
     * The LongTooth id used as the account address. The register result and the status reply are
     * both checked against it.
     */
    private static final String GATEWAY = "2000.14.0.0.1";
    private final PostedEvents events = new PostedEvents();
    private GatewayStub gateway;

    /**
     * Unregisters the collector so later tests' posts don't land in this instance, then stops the
     * stub.
     */
    @After
    public void tearDown() {
        EventBusPublisher.unregister(events);
        gateway.stop();
    }

    @Test
    public void framesBothWaysUnderAndOver512Bytes() throws Exception {
        // The stub's LongTooth port is not fixed here; it is read back through getLongToothPort()
        // on the next lines.
        gateway = GatewayStub.start(new File("stubs/gateway/gateways.json"), 0, 0, 0);
        // Both properties are set before FixedThreadPool.startLongTooth() is called below.
        System.setProperty("longtooth.register.host", "127.0.0.1");
        System.setProperty("longtooth.register.port", String.valueOf(gateway.getLongToothPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before LongTooth starts and before any register call, so no result event can
        // be posted unseen.
        EventBusPublisher.register(events);
        FixedThreadPool.startLongTooth();

        // Loops until a RegisterSuccess arrives. Each pass must first be inside the 20 s deadline,
        // then must get some RegisterResultEvent within next()'s 10 s, or next() throws
        // AssertionError. With an early failure at 1 s and success on the retry, this takes two
        // passes.
        RegisterResultEvent result = null;
        long end = System.currentTimeMillis() + 20000;
        while (result == null || result.getEvent() != RegisterResultEvent.RegisterType.RegisterSuccess) {
            assertTrue("no register success", System.currentTimeMillis() < end);
            // A manual register fails at once while LongTooth is still starting.
            MultiNetManager.instance().register(new SimpleAccount("ag300demo", "demo1234", GATEWAY));
            result = events.next(RegisterResultEvent.class);
        }
        // The successful account's address is the LongTooth id, not a host and port.
        assertEquals(GATEWAY, result.getAccount().getAddress());

        AG300Command.PPQueryDeviceListCMD list = new AG300Command.PPQueryDeviceListCMD(GATEWAY);
        list.device_index = -1;
        MultiNetManager.instance().sendCommand(list);
        AG300Response.PPQueryAllDeviceListACK devices = events.next(AG300Response.PPQueryAllDeviceListACK.class);
        // The stub answers with two devices, and their JSON is over 512 bytes. A call's arguments
        // hold at most 512 bytes, so this reply can only have crossed as a stream.
        assertEquals(2, devices.allDeviceList.device_list.size());
        assertTrue(GsonUtil.toJson(devices.allDeviceList).length > 512);

        // Covers the other direction: a command whose own data is over 512 bytes, so it is sent as
        // a stream.
        PaddedQuery query = new PaddedQuery(GATEWAY);
        query.device_type = 1;
        query.device_index = 1;
        query.para_type = 1;
        assertTrue(query.getData().length > 512);
        MultiNetManager.instance().sendCommand(query);
        // The reply echoes the index and para_type that were sent, which shows the gateway parsed
        // the known fields despite the padding.
        AG300Response.PPQueryOneDeviceParaStatusACK status = events.next(AG300Response.PPQueryOneDeviceParaStatusACK.class);
        assertEquals(GATEWAY, status.getAddress());
        assertEquals(1, status.oneDeviceParaStatus.device_index);
        assertEquals(1, status.oneDeviceParaStatus.para_type);
    }
}
