/*
 * Tests that SingleNetManager keeps only one account. It uses one GatewayStub and registers the
 * demo account, then the lab account, each on its own address. A command sent with any address
 * goes to the account registered last, and each reply carries that account's address. After the
 * second register, the stub's session list must show only the lab account.
 */
package com.ralrarel.sdk.core;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SingleNetManager keeps one account: commands go to it whatever address they carry, and a second register
 * takes its place (the first one's connection is stopped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AG300Application.class)
public class SingleNetManagerTest {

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
    public void registerSendAndReplace() throws Exception {
        // One stub serves both accounts on a single TCP port.
        gw = GatewayStub.start(new File("stubs/gateway/gateways.json"), 0, 0, 0);
        EventBusPublisher.register(events);
        // Two spellings of the same host give two address strings, so the two accounts and their
        // replies can be told apart.
        String demo = "127.0.0.1:" + gw.getTcpPort();
        String lab = "localhost:" + gw.getTcpPort();

        SingleNetManager.instance().register(new SimpleAccount("ag300demo", "demo1234", demo));
        assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, events.next(RegisterResultEvent.class).getEvent());
        // The address "elsewhere" is not registered; the reply still comes back with the demo
        // address.
        SingleNetManager.instance().sendCommand(new AG300Command.PPQueryDeviceListCMD("elsewhere"));
        AG300Response.PPQueryAllDeviceListACK demoList = events.next(AG300Response.PPQueryAllDeviceListACK.class);
        assertEquals(demo, demoList.getAddress());
        assertEquals("Chiller A1", demoList.allDeviceList.device_list.get(0).name);

        // Registering a second account replaces the first rather than adding to it.
        SingleNetManager.instance().register(new SimpleAccount("ag300lab", "lab5678", lab));
        RegisterResultEvent labResult = events.next(RegisterResultEvent.class);
        assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, labResult.getEvent());
        assertEquals(lab, labResult.getAccount().getAddress());
        // Sent with the old demo address, yet it is answered through the lab account.
        SingleNetManager.instance().sendCommand(new AG300Command.PPQueryDeviceListCMD(demo));
        AG300Response.PPQueryAllDeviceListACK labList = events.next(AG300Response.PPQueryAllDeviceListACK.class);
        assertEquals(lab, labList.getAddress());
        assertEquals("Lab Chiller", labList.allDeviceList.device_list.get(0).name);
        // The demo session must be gone from the stub, which shows the first connection was
        // stopped.
        String sessions = gw.command("sessions");
        assertTrue(sessions, sessions.contains("-> ag300lab"));
        assertFalse(sessions, sessions.contains("-> ag300demo"));
    }
}
