package com.zendalix.ac;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.activity.AlarmRecordsActivity;
import com.zendalix.ac.activity.ContactsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 14, alarm records and service contacts: home -> "Chiller A1" -> the device menu -> AlarmRecordsActivity
 * (the gateway's records); the contact button with one contact asks for CALL_PHONE and dials; the maintenance
 * button with two opens ContactsActivity, where a row dials; a new intent for a device without records or
 * contacts switches to it and the contact button then shows the no-contact toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRecordsJobTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        if (gw != null) {
            gw.stop();
        }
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
        host.waitForText(app.getString(R.string.lay_no_data), 8000);
        assertFalse(host.visibleTexts().contains("Left Compressor X RMS"));
        host.run(500);
        click(records, R.id.contact_btn);
        assertEquals("No contact available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(AlarmRecordsActivity activity, int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
    }

    private static void assertCall(String uri, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(uri, intent.getData().toString());
    }
}
