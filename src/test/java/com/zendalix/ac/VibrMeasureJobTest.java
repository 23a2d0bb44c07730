/*
 * Drives the app from launch through the demo account to VibrMeasureActivity, with a local gateway
 * stub answering requests. It then reads each measure row as three texts: name, result and button
 * label. Before any tap, the first row shows as not measured and the second as measured. After the
 * first row's start button is clicked, the test checks that the row shows measuring with a
 * disabled button. It then polls until the gateway's later replies turn that row to measured. Rows
 * are found by adapter position, so they must be bound on screen before they are read.
 */
package com.zendalix.ac;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendalix.ac.activity.VibrMeasureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Vibration measure: home -> "Chiller A1" -> the device menu -> VibrMeasureActivity; starting the
 * unmeasured group shows measuring, and the gateway's later control-table replies show it measured.
 */
@RunWith(RobolectricTestRunner.class)
public class VibrMeasureJobTest {

    /**
     * Set only once startGateway returns. It stays null if the test fails before then, which is
     * why tearDown checks for null.
     */
    private GatewayStub gw;

    @After
    public void tearDown() {
        if (gw != null) {
            gw.stop();
        }
    }

    @Test
    public void startedMeasureShowsMeasuringThenItsResult() throws Exception {
        gw = AppHost.startGateway();
        AppHost host = new AppHost().grantAllPermissions();
        host.launchWithDemoAccount();
        host.tap("Chiller A1", 15000);
        host.deviceMenu(R.id.menu_vibr_measure_btn);
        VibrMeasureActivity measure = host.runUntil(VibrMeasureActivity.class, 2000);

        // The second row's text appearing shows the first control-table reply has been bound, so
        // both rows can be read.
        host.waitForText("2nd group", 8000);
        assertEquals(Arrays.asList("1st group", "Not measured", "Start measuring"), rowTexts(measure, 0));
        assertEquals(Arrays.asList("2nd group", "Measured", "Measure again"), rowTexts(measure, 1));

        row(measure, 0).findViewById(R.id.start_measure_btn).performClick();
        host.run(100);
        // The label uses a single ellipsis character, not three dots.
        assertEquals("Measuring…", rowTexts(measure, 0).get(2));
        assertFalse(row(measure, 0).findViewById(R.id.start_measure_btn).isEnabled());

        // The gateway measures for 6 s; polling resumes 5 s after the start.
        host.until(() -> rowTexts(measure, 0).equals(Arrays.asList("1st group", "Measured", "Measure again")), 20000);
    }

    private static View row(VibrMeasureActivity activity, int position) {
        RecyclerView rv = activity.getWindow().getDecorView().findViewById(R.id.vibr_measure_rv);
        // findViewHolderForAdapterPosition returns null for a row that is not bound. Reading such
        // a row here would fail with a NullPointerException rather than an assertion message.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The list order (name, result, button label) matches the expected lists in the test.
     */
    private static List<String> rowTexts(VibrMeasureActivity activity, int position) {
        View row = row(activity, position);
        return Arrays.asList(text(row, R.id.measure_name_tv), text(row, R.id.measure_result_tv),
                text(row, R.id.star_measure_tv));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
