/*
 * Drives the device screens in Robolectric through AppHost, which launches activities, taps texts
 * and waits on the main looper. The first test logs in against the gateway stub and walks from
 * home to the status, info, chart and basic-info screens. The second starts DeviceInfoActivity
 * from an Intent and feeds it gateway replies through AppHost.publish, so it needs no stub. The
 * view, row and assertIcon helpers look up views and compare status icons.
 */
package com.zendalix.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.moos.library.CircleProgressView;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.zendalix.ac.activity.CommonChartsActivity;
import com.zendalix.ac.activity.DataStatusActivity;
import com.zendalix.ac.activity.DeviceBInfoActivity;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.activity.VibrChartsActivity;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.bean.ParaIndex;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher with a saved account: home -> a device's status area -> DataStatusActivity;
 * home -> a device's name -> DeviceInfoActivity (categories, a category item opens its chart screen) -> the
 * title's menu -> DeviceBInfoActivity. Then, without a gateway (the logged-in test runs first), the electricity
 * rows as the gateway's parameter list changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceInfoJobTest {

    /**
     * Set only by the logged-in test; tearDown stops it when non-null, so the offline test leaves
     * it null.
     */
    private GatewayStub gw;

    @After
    public void tearDown() {
        if (gw != null) {
            gw.stop();
        }
        // The next test's App installs LeakCanary again in this JVM.
        LeakCanaryInternals.installedRefWatcher = null;
    }

    @Test
    public void deviceCategoriesBasicInfoAndDataStatusFromHome() throws Exception {
        // Started before launch so that the saved demo account logs in against this stub.
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        host.launchWithDemoAccount();

        // "Chiller A2" reports data status 1 for one item and 2 for another (stubs/gateway/gateways.json).
        host.tap("Early warning", 15000);
        DataStatusActivity status = host.runUntil(DataStatusActivity.class, 2000);
        host.waitForText("Left machine high pressure too high", 8000);
        // The generic view helper infers RecyclerView from the assignment, so a wrong id fails
        // here with a ClassCastException.
        RecyclerView statusRV = view(status, R.id.data_status_rv);
        assertIcon(R.mipmap.data_status_normal, statusRV, 0);
        assertIcon(R.mipmap.data_status_early_warning, statusRV, 4);
        // Row 19 is off screen at first, and findViewHolderForAdapterPosition gives no holder for
        // it until it is scrolled in and laid out, which the short run allows.
        statusRV.scrollToPosition(19);
        host.run(100);
        assertEquals("Chilled water flow too low", ((TextView) row(statusRV, 19).findViewById(R.id.data_name_tv)).getText().toString());
        assertIcon(R.mipmap.data_status_warning, statusRV, 19);
        host.back();

        host.tap("Chiller A1", 2000);
        host.runUntil(DeviceInfoActivity.class, 2000);
        // Waiting for a late category item ensures the list is filled before visibleTexts is read.
        host.waitForText("Right machine low pressure", 8000);
        List<String> texts = host.visibleTexts();
        for (String header : new String[]{"Temperature", "Vibration", "Electricity", "Pressure", "Other",
                "Left Compressor X RMS", "Left machine total working hours:"}) {
            // The message carries every visible text, so a failure shows what the screen held.
            assertTrue(header + " in " + texts, texts.contains(header));
        }

        host.tap("Chilled water inlet temperature", 1000);
        Intent chart = host.runUntil(CommonChartsActivity.class, 2000).getIntent();
        assertEquals(1, chart.getIntExtra("Key_CategroyType", 0));
        // Six parameters reach the chart screen as its list, and the device index 0 comes with
        // them.
        assertEquals(6, chart.getParcelableArrayListExtra("Key_ParaIndexs").size());
        assertEquals(0, ((AG300Response.DeviceDetailInfo) chart.getParcelableExtra("Key_DeviceInfo")).index);
        host.back();
        host.tap("Left Compressor X RMS", 2000);
        // A vibration item opens VibrChartsActivity with category type 2, while the temperature
        // item above carries 1.
        assertEquals(2, host.runUntil(VibrChartsActivity.class, 2000).getIntent().getIntExtra("Key_CategroyType", 0));
        host.back();

        host.deviceMenu(R.id.menu_device_binfo_btn);
        host.runUntil(DeviceBInfoActivity.class, 2000);
        host.waitForText("W-2021-0457", 8000);
        texts = host.visibleTexts();
        // Each label is the text just before its value in visibleTexts order; indexOf finds the
        // first match, so a value such as "3" must not appear earlier on the screen.
        assertEquals("Factory ID", texts.get(texts.indexOf("ZX-AG300-0001") - 1));
        assertEquals("Name", texts.get(texts.indexOf("Chiller A1") - 1));
        assertEquals("Phases", texts.get(texts.indexOf("3") - 1));
    }

    /**
     * A list emptied before it is drawn; Voltage and Energy, then Energy alone, then the left cooling capacity too: its row, drawn in the holder
     * Voltage left, opens no chart when tapped; then Energy alone at 0.
     */
    @Test
    public void groupsAndElectricityRowsFollowTheList() throws Exception {
        AG300Response.DeviceDetailInfo device = new AG300Response.DeviceDetailInfo();
        device.address = "2000.14.0.0.1";
        device.type = 1;
        AppHost host = new AppHost();
        // Only a device goes in the Intent; its address is the one elec publishes replies for.
        Activity info = host.start(new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("Key_DeviceInfo", (Parcelable) device));
        host.run(300);
        // A list, then an empty one before any child view is built: no group stays.
        ((DeviceInfoActivity) info).updateDatas(new ArrayList<>(Collections.singletonList(
                new DeviceInfoWrap<ParaIndex>(153, new ArrayList<>()))));
        ((DeviceInfoActivity) info).updateDatas(null);
        // After the null list the adapter reports no groups, so null is handled as an empty list.
        assertEquals(0, ((ExpandableListView) view(info, R.id.device_info_elv)).getExpandableListAdapter().getGroupCount());

        String energy = "{\"para_index\":3,\"name\":\"Energy\",\"value\":\"345\"}";
        // Voltage sits under para_type 3 and Energy under 32; Voltage shows with its unit as
        // "Voltage (V)".
        elec("{\"para_type\":3,\"list\":[{\"para_index\":1,\"name\":\"Voltage\",\"value\":\"380\"}]},"
                + "{\"para_type\":32,\"list\":[" + energy + "]}");
        host.waitForText("Voltage (V)", 3000);
        elec("{\"para_type\":32,\"list\":[" + energy + "]}");
        host.until(() -> !host.visibleTexts().contains("Voltage (V)"), 3000);
        // The extra run lets the list settle, so the next reply reuses the holder Voltage left
        // behind.
        host.run(500);
        elec("{\"para_type\":32,\"list\":[{\"para_index\":1,\"name\":\"Left Machine Freezing Capacity\","
                + "\"value\":\"85\"}," + energy + "]}");
        host.waitForText("Left machine cooling capacity", 3000);
        ((View) AppHost.find(info.getWindow().getDecorView(), "Left machine cooling capacity").getParent()).performClick();
        host.run(300);
        assertEquals(info, host.top());

        // Energy falls to 0: its ring goes to 0.
        elec("{\"para_type\":32,\"list\":[{\"para_index\":3,\"name\":\"Energy\",\"value\":\"0\"}]}");
        host.until(() -> !host.visibleTexts().contains("Left machine cooling capacity"), 3000);
        host.run(500);
        // The ring is read after the 500 ms run, once it has followed the value down to 0.
        assertEquals(0f, ((CircleProgressView) view(info, R.id.elec_value_prv)).getProgress(), 0f);
    }

    /** Device 1/0's electricity parameters as the gateway's reply lists them. */
    private static void elec(String groups) throws Exception {
        AppHost.publish(new AG300Response.PPQueryOneDeviceParasInfoACK("2000.14.0.0.1"),
                "{\"device_type\":1,\"device_index\":0,\"para_list\":[" + groups + "]}");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked; a wrong type fails at the caller's assignment, not here.
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    private static View row(RecyclerView rv, int position) {
        // Throws NullPointerException when the position has no laid-out holder, which is why
        // callers scroll first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertIcon(int expectedRes, RecyclerView rv, int position) {
        Drawable shown = ((ImageView) row(rv, position).findViewById(R.id.data_status_iv)).getDrawable();
        Drawable expected = rv.getContext().getDrawable(expectedRes);
        // Drawables loaded from the same resource share a ConstantState, so this compares
        // resources rather than instances.
        assertEquals("icon of row " + position, expected.getConstantState(), shown.getConstantState());
    }
}
