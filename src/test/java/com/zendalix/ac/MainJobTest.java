/*
 * Runs the home screen from the launcher with two saved accounts: one for the stub gateway, one at
 * a port closed before the app starts. Device lists arrive on a polling cycle, so the test waits
 * for text to appear instead of waiting fixed times. It then reads the counts, row texts, status
 * images and chart, changes an alarm on the stub, waits for a later poll to show it, and taps the
 * two parts of a row. The getChildAt calls rely on both rows being laid out in the order the
 * gateway lists them.
 */
package com.zendalix.ac;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.activity.DataStatusActivity;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.utils.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the home screen (MainActivity). From the launcher with saved accounts, Splash opens MainActivity with
 * Key_Extra, RegisterService logs the accounts in, and every 5 s the device lists come back through ResidentService
 * and OtherProcessor: counts, rows, node chart, a changed value on a later poll, the row taps. The second account's
 * gateway is offline (nothing listens at its TCP port) and adds no devices.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void homeScreenShowsDevicesCountsAndChart() throws Exception {
        gw = AppHost.startGateway();
        int closedPort;
        // The port is bound and then released by try-with-resources before the app starts, so
        // nothing listens at it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", "2000.14.0.0.1"));
        AccountUtils.saveAccount(new SimpleAccount("ag300lab", "lab5678", "127.0.0.1:" + closedPort));
        AppHost host = new AppHost().grantAllPermissions();
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class, 5000);
        assertEquals("SplashActivity", main.getIntent().getStringExtra("Key_Extra"));
        // Waiting for the second device's name ensures the list has arrived before anything on the
        // screen is read.
        waitForText(host, "Chiller A2", 15000);

        assertEquals("2", text(main.findViewById(R.id.main_devices_num_tv)));
        assertEquals("56", text(main.findViewById(R.id.main_nodes_num_tv)));
        RecyclerView rows = main.findViewById(R.id.main_devices_rv);
        assertEquals(Arrays.asList("Chiller A1", "Normal", "Left", "Right"), rowTexts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Chiller A2", "Early warning", "Left", "Right"), rowTexts(rows.getChildAt(1)));
        // getCreatedFromResId gives the resource id a drawable was loaded from, so the status
        // images are compared by resource.
        assertEquals(R.mipmap.device_working, image(rows.getChildAt(1), R.id.device_left_status_iv));
        assertEquals(R.mipmap.device_down, image(rows.getChildAt(1), R.id.device_right_status_iv));
        BarChart chart = (BarChart) ((FrameLayout) main.findViewById(R.id.main_chart_fl)).getChildAt(0);
        XAxis x = chart.getXAxis();
        List<String> bars = new ArrayList<>();
        // The chart is expected to have five bars at x = 0 to 4. Each label comes from the axis
        // formatter and each height is cast to int, so "Temperature 12" is the label at index 0
        // and its y value.
        for (int i = 0; i < 5; i++) {
            bars.add(x.getValueFormatter().getFormattedValue(i, x) + " "
                    + (int) chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY());
        }
        assertEquals(Arrays.asList("Temperature 12", "Vibration 12", "Electricity 6", "Pressure 8", "Other 18"), bars);

        // The stub changes one alarm state of the demo gateway; the 9 s wait covers the next 5 s
        // poll.
        gw.setAlarmStatus("ag300demo", 0, 1);
        waitForText(host, "Warning", 9000);

        // The name part of a row opens DeviceInfoActivity and the status part opens
        // DataStatusActivity. Both receive the device as the "Key_DeviceInfo" parcelable.
        rows.getChildAt(0).findViewById(R.id.device_name_layout).performClick();
        DeviceInfoActivity info = host.runUntil(DeviceInfoActivity.class, 2000);
        AG300Response.DeviceDetailInfo device = info.getIntent().getParcelableExtra("Key_DeviceInfo");
        assertEquals("Chiller A1", device.name);
        // Coming back to MainActivity first keeps rows pointing at the live list before the second
        // tap.
        host.back();
        host.runUntil(MainActivity.class, 2000);
        rows.getChildAt(1).findViewById(R.id.device_status_layout).performClick();
        DataStatusActivity status = host.runUntil(DataStatusActivity.class, 2000);
        device = status.getIntent().getParcelableExtra("Key_DeviceInfo");
        assertEquals("Chiller A2", device.name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> rowTexts(View row) {
        return Arrays.asList(text(row.findViewById(R.id.device_name_tv)), text(row.findViewById(R.id.device_status_tv)),
                text(row.findViewById(R.id.device_left_status_tv)), text(row.findViewById(R.id.device_right_status_tv)));
    }

    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks before each 200 ms step and fails once the deadline has passed, listing the texts
     * that were visible.
     */
    private static void waitForText(AppHost host, String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!host.visibleTexts().contains(text)) {
            assertTrue("no \"" + text + "\" on " + host.visibleTexts(), System.currentTimeMillis() < end);
            host.run(200);
        }
    }
}
