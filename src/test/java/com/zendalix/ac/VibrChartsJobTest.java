package com.zendalix.ac;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.google.gson.JsonObject;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.activity.VibrChartsActivity;
import com.zendalix.ac.bean.ParaGroup;
import com.zendalix.ac.bean.ParaIndex;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vibration charts (VibrChartsActivity), opened from the vibration group of DeviceInfoActivity after
 * logging in to the demo gateway stand-in; then, without a gateway (the logged-in test runs first), the kurtosis
 * needles of groups with and without a Z axis.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VibrChartsJobTest {

    private static final int PARA_STATUS = 0x1501;
    private static final int FFT_DATA = 0x151A;

    private GatewayStub gw;
    private AppHost host;
    private VibrChartsActivity screen;

    @After
    public void tearDown() {
        if (gw != null) {
            gw.stop();
        }
        // The next test's App installs LeakCanary again in this JVM.
        LeakCanaryInternals.installedRefWatcher = null;
    }

    private int last(int code, String key) {
        JsonObject request = gw.lastRequest("ag300demo", code);
        return request == null || request.get(key) == null ? -1 : request.get(key).getAsInt();
    }

    private int entries() {
        BarLineChartBase<?> chart = chart();
        return chart == null || chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    private BarLineChartBase<?> chart() {
        return screen.findViewById(R.id.chart_id);
    }

    private String text(int id) {
        return ((TextView) screen.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    /** Opens the sub-type popup from the title and picks the entry. */
    private void pickSubType(int entryId) throws Exception {
        screen.getWindow().getDecorView().findViewById(R.id.title_title).performClick();
        host.run(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entryId).performClick();
        host.run(100);
    }

    /** A swipe on the view: down, move and up, 10 ms apart. */
    private void swipe(View view, float fromX, float toX, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 40 + dy, 0));
        host.run(100);
    }

    /** The angle a kurtosis needle ends at: its rotation once the animation has run. */
    private static double needleAngle(View needle) {
        Animation animation = needle.getAnimation();
        Transformation transformation = new Transformation();
        animation.getTransformation(animation.getStartTime() + animation.getDuration(), transformation);
        float[] m = new float[9];
        transformation.getMatrix().getValues(m);
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    /**
     * RMS real time with its values panel; kurtosis from the title popup (the left period stays checked) with the
     * needles; the Day period; the X box off; a fling on the values panel to the second group; speed FFT of the Z
     * axis, then X; acceleration FFT.
     */
    @Test
    public void chartsFollowSubTypeTabPeriodAndAxis() throws Exception {
        gw = AppHost.startGateway();
        host = new AppHost().grantAllPermissions();
        host.logInAndOpenChillerA1();
        DeviceInfoActivity info = host.runUntil(DeviceInfoActivity.class, 3000);
        // Scrolled down to the vibration group.
        ((ExpandableListView) info.findViewById(R.id.device_info_elv)).setSelectedGroup(1);
        host.tap("Left Compressor X RMS", 10000);
        screen = host.runUntil(VibrChartsActivity.class, 3000);
        TabLayout tabs = screen.findViewById(R.id.vibr_charts_tab);

        // RMS, real time: 20 samples of each axis; X of group 1 is 2.1 +- 0.6.
        host.until(() -> entries() == 60, 8000);
        assertEquals(2, last(PARA_STATUS, "para_type"));
        assertEquals(0, last(PARA_STATUS, "period_type"));
        assertEquals(2, tabs.getTabCount());
        assertEquals(2.1, Double.parseDouble(text(R.id.vibr_x_axis_value_tv)), 0.7);

        pickSubType(R.id.vibr_subtype_kurtosis_btn);
        host.until(() -> last(PARA_STATUS, "para_type") == 27 && entries() == 72, 8000);
        assertEquals(1, last(PARA_STATUS, "period_type"));
        assertEquals("Kurtosis", text(R.id.title_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.common_charts_kurtosis_layout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.common_charts_vibrs_layout).getVisibility());
        // 0 .. 7 turns the needle 0 .. 180 degrees.
        double kurtosis = Double.parseDouble(text(R.id.kurtosis_x_axis_value_tv));
        assertEquals(kurtosis * 180 / 7, needleAngle(screen.findViewById(R.id.kurtosis_x_axis_line_iv)), 0.5);

        screen.findViewById(R.id.common_charts_center_rbtn).performClick();
        host.until(() -> entries() == 21, 5000);
        // The history is asked for once; the real-time poll goes on for the values panel.
        host.until(() -> last(PARA_STATUS, "period_type") == 0, 5000);
        screen.findViewById(R.id.common_charts_x_axis_cb).performClick();
        assertEquals(14, entries());

        // Too much vertical drift is no fling; a leftward fling selects the second group.
        View panel = screen.findViewById(R.id.common_charts_values_layout);
        swipe(panel, 300, 100, 300);
        assertEquals(0, tabs.getSelectedTabPosition());
        swipe(panel, 300, 100, 5);
        assertEquals(1, tabs.getSelectedTabPosition());
        host.until(() -> "Right Compressor X Kurtosis".equals(text(R.id.common_charts_x_axis_cb)) && entries() == 72,
                5000);

        // Speed FFT: only group 1 has it; the Z axis (para_index 3) first, then X (1). Bars are labelled in Hz.
        pickSubType(R.id.vibr_subtype_speed_fft_btn);
        host.until(() -> last(FFT_DATA, "para_type") == 28 && entries() == 40, 5000);
        assertEquals(3, last(FFT_DATA, "para_index"));
        assertEquals(1, tabs.getTabCount());
        XAxis xAxis = chart().getXAxis();
        assertEquals("5", xAxis.getValueFormatter().getFormattedValue(0, xAxis));
        assertEquals("25", xAxis.getValueFormatter().getFormattedValue(4, xAxis));
        screen.findViewById(R.id.common_charts_x_axis_cb).performClick();
        host.until(() -> last(FFT_DATA, "para_index") == 1, 5000);

        // Acceleration FFT is shown times 250: the 0.02 peak at 150 Hz gives a bar near 5.
        pickSubType(R.id.vibr_subtype_accele_fft_btn);
        host.until(() -> last(FFT_DATA, "para_type") == 30 && entries() == 40, 5000);
        assertEquals(5, chart().getData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 1);
    }

    /**
     * Kurtosis of a group without a Z axis, whose Z needle is hidden, then of a group with one: the Z needle
     * turns to the Z value (3.5 of 7: 90 degrees).
     */
    @Test
    public void kurtosisNeedleShownAgainTurns() throws Exception {
        AG300Response.DeviceDetailInfo device = new AG300Response.DeviceDetailInfo();
        device.address = "2000.14.0.0.1";
        device.type = 1;
        ArrayList<ParaGroup> groups = new ArrayList<>();
        groups.add(group(0, "Left", 2));
        groups.add(group(1, "Right", 3));
        host = new AppHost();
        screen = (VibrChartsActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), VibrChartsActivity.class)
                .putParcelableArrayListExtra("Key_ParaIndexs", groups)
                .putExtra("Key_ParaIndex", (Parcelable) groups.get(0))
                .putExtra("Key_CategroyType", 2)
                .putExtra("Key_DeviceInfo", (Parcelable) device));
        host.run(300);
        pickSubType(R.id.vibr_subtype_kurtosis_btn);
        kurtosis("{\"para_index\":1,\"value\":\"3.5\"},{\"para_index\":2,\"value\":\"3.5\"}");
        host.until(() -> "3.5".equals(text(R.id.kurtosis_x_axis_value_tv)), 3000);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.kurtosis_z_axis_line_iv).getVisibility());

        ((TabLayout) screen.findViewById(R.id.vibr_charts_tab)).getTabAt(1).select();
        host.run(300);
        kurtosis("{\"para_index\":4,\"value\":\"3.5\"},{\"para_index\":5,\"value\":\"3.5\"},"
                + "{\"para_index\":6,\"value\":\"3.5\"}");
        host.until(() -> "3.5".equals(text(R.id.kurtosis_z_axis_value_tv)), 3000);
        assertEquals(90, needleAngle(screen.findViewById(R.id.kurtosis_z_axis_line_iv)), 0.5);
    }

    /** Vibration group id of one compressor: X, Y and, with 3 axes, Z, each with kurtosis. */
    private static ParaGroup group(int id, String side, int axes) {
        ParaGroup group = new ParaGroup(id);
        group.setXParaIndex(new ParaIndex(2, 3 * id + 1, side + " Compressor X RMS", "kurtosis"));
        group.setYParaIndex(new ParaIndex(2, 3 * id + 2, side + " Compressor Y RMS", "kurtosis"));
        if (axes == 3) {
            group.setZParaIndex(new ParaIndex(2, 3 * id + 3, side + " Compressor Z RMS", "kurtosis"));
        }
        return group;
    }

    /** Hourly kurtosis values of device 1/0 as the gateway's reply lists them (each with its latest value). */
    private static void kurtosis(String items) throws Exception {
        AppHost.publish(new AG300Response.PPQueryOneDeviceParaStatusACK("2000.14.0.0.1"),
                "{\"device_type\":1,\"device_index\":0,\"para_type\":27,\"period_type\":1,\"para_list\":[" + items + "]}");
    }
}
