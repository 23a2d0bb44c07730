package com.zendalix.ac;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.activity.AddAccountActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the home screen rests on, fed with device-list replies as the SDK hands them on (PPQueryAllDeviceListACK
 * through ResidentService and OtherProcessor to MainPresenter): node counting per para_type, one device with
 * info_list (DeviceBInfo's detail reply) leaving the list alone, a renamed device's row, and a list that came while another screen was on
 * top shown on coming back. The saved account's address has nothing listening, so no other list arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nodeCountsDetailRepliesAndListsWhileAway() throws Exception {
        String address;
        try (ServerSocket s = new ServerSocket(0)) {
            address = "127.0.0.1:" + s.getLocalPort();
        }
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", address));
        AppHost host = new AppHost().grantAllPermissions();
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.run(200);

        // 1 temperature, 2 vibration, 3-6/8/9 electricity, 31 pressure, anything else (7, 27, 32) other
        reply(host, address, device(0, "[1,1],[2,2],[3,1],[4,1],[5,1],[6,1]", "") + ","
                + device(1, "[8,1],[9,1],[31,3],[7,1],[27,1],[32,2]", ""));
        host.run(300);
        assertEquals("2", text(main, R.id.main_devices_num_tv));
        assertEquals("16", text(main, R.id.main_nodes_num_tv));
        BarChart chart = (BarChart) ((FrameLayout) main.findViewById(R.id.main_chart_fl)).getChildAt(0);
        List<Float> bars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            bars.add(chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY());
        }
        assertEquals(Arrays.asList(1f, 2f, 6f, 3f, 4f), bars);

        // one device with info_list is a detail reply: the list stays; one device without it is the list
        reply(host, address, device(1, "[1,1]", "{\"info_name\":\"name\",\"info\":\"D1\"}"));
        host.run(2500);
        assertEquals("2", text(main, R.id.main_devices_num_tv));
        reply(host, address, device(1, "[1,1]", ""));
        host.run(2500);
        assertEquals("1", text(main, R.id.main_devices_num_tv));
        assertEquals("1", text(main, R.id.main_nodes_num_tv));
        // the same device renamed, nothing else changed: its row shows the new name
        reply(host, address, device(1, "[1,1]", "").replace("\"D1\"", "\"Chiller B\""));
        host.run(2500);
        assertTrue(host.visibleTexts().contains("Chiller B"));

        // an empty list comes while another screen is on top: shown on coming back
        ((NavigationView) main.findViewById(R.id.main_menu)).getMenu().performIdentifierAction(R.id.main_menu_add_btn, 0);
        host.runUntil(AddAccountActivity.class, 2000);
        reply(host, address, "");
        host.back();
        host.runUntil(MainActivity.class, 2000);
        host.run(300);
        assertEquals("0", text(main, R.id.main_devices_num_tv));
        assertEquals("0", text(main, R.id.main_nodes_num_tv));
    }

    /** A device_list entry with count_list pairs [para_type,para_count] and info_list entries. */
    private static String device(int index, String counts, String info) {
        return "{\"index\":" + index + ",\"type\":1,\"name\":\"D" + index + "\",\"status_list\":[],\"count_list\":["
                + counts.replaceAll("\\[(\\d+),(\\d+)]", "{\"para_type\":$1,\"para_count\":$2}")
                + "],\"info_list\":[" + info + "]}";
    }

    /** A device-list reply of the gateway at address, published as the SDK publishes it. */
    private static void reply(AppHost host, String address, String devices) throws Exception {
        AppHost.publish(new AG300Response.PPQueryAllDeviceListACK(address), "{\"device_list\":[" + devices + "]}");
        host.run(100);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
