package com.zendalix.ac;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.zendalix.ac.activity.AlarmRecordsActivity;
import com.zendalix.ac.activity.ContactsActivity;
import com.zendalix.ac.adapter.AbstractRVAdapter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm records and service contacts: home -> "Chiller A1" -> the device menu -> AlarmRecordsActivity
 * (the gateway's records); the contact button with one contact asks for CALL_PHONE and dials; the maintenance
 * button with two opens ContactsActivity, where a row dials; a new intent for a device without records or
 * contacts switches to it and the contact button then shows the no-contact toast. Then, without a gateway (the
 * logged-in test runs first), how a row follows the changes of its record.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlarmRecordsJobTest {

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
    public void recordsAndContactsOfTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        host.launchWithDemoAccount();
        host.tap("Chiller A1", 15000);
        host.deviceMenu(R.id.menu_alarm_record_btn);
        AlarmRecordsActivity records = host.runUntil(AlarmRecordsActivity.class, 2000);

        host.waitForText("Right Compressor Z Kurtosis", 8000);
        List<String> texts = host.visibleTexts();
        assertEquals(texts.subList(texts.indexOf("Left Compressor X RMS"), texts.indexOf("Left Compressor X RMS") + 6),
                Arrays.asList("Left Compressor X RMS", "2025-06-12 14:32:05", "Vibration above warning limit",
                        "7.45", "High warning limit(mm/s)", "7.1"));
        assertTrue(texts.contains("Kurtosis above early-warning limit"));
        host.run(500);

        // One contact: CALL_PHONE is asked for, the call follows the grant.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(records, R.id.contact_btn);
        ShadowActivity.PermissionsRequest request = shadowOf(records).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        records.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall("tel:+1-555-0100", shadowOf(app).getNextStartedActivity());

        // Two maintenance contacts: the list, titled, and a row dials.
        click(records, R.id.maintance_btn);
        ContactsActivity contacts = host.runUntil(ContactsActivity.class, 2000);
        texts = host.visibleTexts();
        assertEquals("Maintenance", ((TextView) contacts.getWindow().getDecorView().findViewById(R.id.title_title)).getText().toString());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Maintenance - J. Lee", "+1-555-0142", "Maintenance - M. Park", "+1-555-0177")));
        RecyclerView rows = contacts.getWindow().getDecorView().findViewById(R.id.contacts_rv);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertCall("tel:+1-555-0177", shadowOf(app).getNextStartedActivity());
        host.back();
        host.runUntil(AlarmRecordsActivity.class, 2000);

        // Another device (unknown to the gateway): the same screen switches to it.
        AG300Response.DeviceDetailInfo other = new AG300Response.DeviceDetailInfo();
        other.address = "2000.14.0.0.1";
        other.type = 1;
        other.index = 5;
        other.name = "Chiller A6";
        host.start(new Intent(app, AlarmRecordsActivity.class).putExtra("Key_DeviceInfo", (Parcelable) other));
        assertSame(records, host.top());
        // The tip shows at once; the list drops its rows when its diff, worked out off the main thread, comes back.
        host.until(() -> host.visibleTexts().contains(app.getString(R.string.lay_no_data))
                && !host.visibleTexts().contains("Left Compressor X RMS"), 8000);
        host.run(500);
        click(records, R.id.contact_btn);
        assertEquals("No contact available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Record 4 warns (status 1); then it changes twice, to status 0 with another value, while the rows' layout is
     * held (both replies before the next layout pass): its row shows the later value, no warning icon and the
     * plain label.
     */
    @Test
    public void rowShowsTheLatestStateOfItsRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AG300Response.DeviceDetailInfo device = new AG300Response.DeviceDetailInfo();
        device.address = "2000.14.0.0.1";
        device.type = 1;
        AppHost host = new AppHost();
        AlarmRecordsActivity records = (AlarmRecordsActivity) host.start(
                new Intent(app, AlarmRecordsActivity.class).putExtra("Key_DeviceInfo", (Parcelable) device));
        host.run(300);
        RecyclerView rows = records.getWindow().getDecorView().findViewById(R.id.alarm_records_rv);
        history(host, rows, 1, "7.45");
        host.run(500);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Vibration above warning limit", text(row, R.id.alarm_record_value_label));

        rows.setLayoutFrozen(true);
        history(host, rows, 0, "5.10");
        history(host, rows, 0, "5.20");
        rows.setLayoutFrozen(false);
        host.run(500);
        assertEquals("5.20", text(row, R.id.alarm_record_value_tv));
        assertEquals("Alarm", text(row, R.id.alarm_record_value_label));
        assertNull(((ImageView) row.findViewById(R.id.alarm_record_value_stativ)).getDrawable());
    }

    /** Delivers record 4 as the gateway's reply and runs until the list has it. */
    private static void history(AppHost host, RecyclerView rows, int status, String value) throws Exception {
        AbstractRVAdapter<?, ?> adapter = (AbstractRVAdapter<?, ?>) rows.getAdapter();
        List<?> shown = adapter.getItems();
        AppHost.publish(new AG300Response.PPQueryAlarmHistoryInfoACK("2000.14.0.0.1"),
                "{\"device_type\":1,\"device_index\":0,\"alarm_history\":[{\"index\":4,\"node_type\":2,"
                + "\"name\":\"Left Compressor X RMS\",\"alarm_status\":" + status + ",\"time\":\"2025-06-12 14:32:05\","
                + "\"alarm_value\":\"" + value + "\",\"limit\":\"7.1\"}]}");
        host.until(() -> adapter.getItems() != shown, 3000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(AlarmRecordsActivity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
    }

    private static void assertCall(String uri, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(uri, intent.getData().toString());
    }
}
