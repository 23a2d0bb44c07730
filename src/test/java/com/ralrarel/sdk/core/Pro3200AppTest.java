/*
 * Tests the SDK as Pro3200Application sets it up. The first test feeds a para list reply through
 * processCustomerResponse and checks the parsed fields, and checks that the response factory
 * returns null for an unknown type. The second fakes Wi-Fi and points discovery at loopback. It
 * then auto-registers an account on a port with no listener and expects a ConnectionFailed, then a
 * RegisterSuccess at the address discovery found.
 */
package com.ralrarel.sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.app.pro3200.Pro3200Application;
import com.ralrarel.sdk.app.pro3200.Pro3200Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK set up by Pro3200Application (single-account manager, auto PnP, IPv4 port 48995): its reply parser,
 * and SingleNetManager's auto discovery after an auto account fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pro3200Application.class)
public class Pro3200AppTest {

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
    public void processResponseParsesTheParaList() throws Exception {
        // The application's reply factory must map 0x5800 to a PPQueryParaListACK; any other class
        // makes this cast throw.
        Pro3200Response.PPQueryParaListACK ack = (Pro3200Response.PPQueryParaListACK)
                AbstractApplication.getContext().processCustomerResponse("192.168.1.133:48995", (short) 0x5800);
        // setData parses the JSON into mAllParaListInfo, including the nested para_list, list and
        // statistics arrays.
        ack.setData(("{\"result\":1,\"para_type\":2,\"para_index\":3,\"statistics_type\":1,\"para_list\":[{\"para_type\":2,"
                + "\"list\":[{\"para_index\":3,\"attribute\":\"rms\",\"value\":\"2.4\",\"statistics\":"
                + "[{\"point\":\"10:00\",\"value\":\"2.1\"}]}]}]}").getBytes("UTF-8"));
        assertEquals("192.168.1.133:48995", ack.getAddress());
        assertEquals(1, ack.mAllParaListInfo.result);
        Pro3200Response.ParaListIndexItemInfo item = ack.mAllParaListInfo.para_list.get(0).list.get(0);
        assertEquals("2.4", item.value);
        assertEquals("10:00", item.statistics.get(0).getPoint());
        // 0x5500 has no Pro3200 reply class here, so the factory returns null.
        assertNull(Pro3200Response.processResponse("192.168.1.133:48995", (short) 0x5500));
    }

    @Test
    public void singleAutoAccountFailsThenRegistersWhereDiscoveryFindsIt() throws Exception {
        // Discovery is pointed at loopback and the network made Wi-Fi before autoRegister, whose
        // failure leads to discovery.
        System.setProperty("ralrarel.pnp.broadcast", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The stub gets port 48995 for the second and third arguments.
        gw = GatewayStub.start(new File("stubs/gateway/gateways.json"), 0, 48995, 48995);
        EventBusPublisher.register(events);

        // Nothing listens on port 1: the auto account fails, and discovery finds the gateway at 127.0.0.1.
        SingleNetManager.instance().autoRegister(new SimpleAccount("ag300demo", "demo1234", "127.0.0.1:1"));
        // Both events come through AlwaysRegisterResultEvent: first the refused connection to port
        // 1, then the success found by discovery.
        AlwaysRegisterResultEvent failed = events.next(AlwaysRegisterResultEvent.class);
        assertEquals(RegisterResultEvent.RegisterType.ConnectionFailed, failed.getEvent());
        AlwaysRegisterResultEvent found = events.next(AlwaysRegisterResultEvent.class);
        assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, found.getEvent());
        assertEquals("127.0.0.1", found.getAccount().getAddress());
        // The sessions listing is also the failure message, so a failed run shows what the stub
        // held.
        assertTrue(gw.command("sessions"), gw.command("sessions").contains("-> ag300demo (app address 127.0.0.1)"));
    }
}
