package com.zendalix.ac;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.zendalix.ac.activity.CommonChartsActivity;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.ParaIndex;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Parameter charts (CommonChartsActivity), opened from the category items of DeviceInfoActivity after
 * logging in to the demo gateway stand-in; then the chart rules without a gateway (the logged-in test runs first:
 * a login does not work after another test in the same JVM).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommonChartsJobTest {

    private static final int PARA_STATUS = 0x1501;
    private static final int POWER_HISTORY = 0x1503;

    private GatewayStub gw;
    private AppHost host;

    @After
    public void tearDown() {
        if (gw != null) {
            gw.stop();
        }
        // The next test's App installs LeakCanary again in this JVM.
        LeakCanaryInternals.installedRefWatcher = null;
    }

    private CommonChartsActivity open(String item) throws Exception {
        host.runUntil(DeviceInfoActivity.class, 3000);
        host.tap(item, 10000);
        return host.runUntil(CommonChartsActivity.class, 3000);
    }

    private static int entries(BarLineChartBase<?> chart) {
        return chart == null || chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    private int last(int code, String key) {
        JsonObject request = gw.lastRequest("ag300demo", code);
        return request == null ? -1 : request.get(key).getAsInt();
    }

    /**
     * Temperature: the chart follows the picked parameter and period. Energy (back on DeviceInfo): bars by day in
     * pages of 7 paged by a horizontal fling, the next batch of 28 asked for past the last page; then by month,
     * flung before its first batch has come.
     */
    @Test
    public void chartsFollowParameterPeriodAndPage() throws Exception {
        gw = AppHost.startGateway();
        host = new AppHost().grantAllPermissions();
        host.logInAndOpenChillerA1();
        CommonChartsActivity screen = open("Chilled water outlet temperature");

        // Hour: 24 hourly values of parameter 1 (7.0 +- 0.8).
        host.until(() -> entries(screen.findViewById(R.id.chart_id)) == 24, 5000);
        LineChart chart = screen.findViewById(R.id.chart_id);
        assertEquals(1, last(PARA_STATUS, "para_type"));
        assertEquals(1, last(PARA_STATUS, "para_index"));
        assertEquals(1, last(PARA_STATUS, "period_type"));
        assertTrue(chart.getData().getYMax() < 8);

        // Another parameter while Hour stays checked: its values (12.0 +- 0.8) replace the old ones.
        host.tap("Chilled water inlet temperature", 1000);
        host.until(() -> chart.getData().getYMin() > 11, 12000);
        assertEquals(2, last(PARA_STATUS, "para_index"));
        assertEquals(1, last(PARA_STATUS, "period_type"));
        RecyclerView grid = screen.findViewById(R.id.common_charts_rv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            TextView name = item.findViewById(R.id.para_name_tv);
            assertEquals("Chilled water inlet temperature".contentEquals(name.getText()), item.isSelected());
        }

        // Day: the last 7 days, labelled MM-dd by DateXAxisFormatter.
        screen.findViewById(R.id.common_charts_center_rbtn).performClick();
        host.until(() -> entries(chart) == 7, 5000);
        assertEquals(2, last(PARA_STATUS, "para_index"));
        assertEquals(2, last(PARA_STATUS, "period_type"));
        XAxis xAxis = chart.getXAxis();
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(6).toString().substring(5), xAxis.getValueFormatter().getFormattedValue(0, xAxis));
        assertEquals(today.toString().substring(5), xAxis.getValueFormatter().getFormattedValue(6, xAxis));

        host.back();
        DeviceInfoActivity info = host.runUntil(DeviceInfoActivity.class, 3000);
        // Scrolled down to the electricity group.
        ((ExpandableListView) info.findViewById(R.id.device_info_elv)).setSelectedGroup(2);
        CommonChartsActivity energy = open("Energy (kWh)");
        TextView title = energy.findViewById(R.id.common_charts_title_tv);
        host.until(() -> entries(energy.findViewById(R.id.chart_id)) == 7, 5000);
        BarChart bars = energy.findViewById(R.id.chart_id);
        assertEquals(1, last(POWER_HISTORY, "type"));
        assertEquals(0, last(POWER_HISTORY, "number"));
        assertEquals(today.minusDays(6) + "—" + today, title.getText().toString());

        fling(bars, 100, 300, 800);
        assertEquals(today.minusDays(13) + "—" + today.minusDays(7), title.getText().toString());
        fling(bars, 100, 300, 400);
        assertEquals(today.minusDays(13) + "—" + today.minusDays(7), title.getText().toString());
        fling(bars, 100, 300, 800);
        fling(bars, 100, 300, 800);
        assertEquals(today.minusDays(27) + "—" + today.minusDays(21), title.getText().toString());
        fling(bars, 100, 300, 800);
        host.until(() -> title.getText().toString().equals(today.minusDays(34) + "—" + today.minusDays(28)), 5000);
        assertEquals(1, last(POWER_HISTORY, "number"));
        fling(bars, 300, 100, -800);
        assertEquals(today.minusDays(27) + "—" + today.minusDays(21), title.getText().toString());

        // A forward fling before the month history has come keeps page 0 and the poll for it.
        energy.findViewById(R.id.common_charts_right_rbtn).performClick();
        fling(bars, 100, 300, 800);
        YearMonth month = YearMonth.now();
        host.until(() -> title.getText().toString().equals(month.minusMonths(6) + "—" + month), 5000);
        assertEquals(2, last(POWER_HISTORY, "type"));
        assertEquals(0, last(POWER_HISTORY, "number"));
    }

    /** A fling as the chart's gesture detector reports it, 200 px vertical position. */
    private void fling(BarChart chart, float fromX, float toX, float velocityX) throws Exception {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0);
        MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 220, 0);
        chart.getOnChartGestureListener().onChartFling(down, up, velocityX, 0);
        host.run(100);
    }

    /** The Intent DeviceInfoActivity builds for temperature parameter 1 of device 1/0. */
    private static Intent temperatureIntent(Class<?> screen) {
        AG300Response.DeviceDetailInfo device = new AG300Response.DeviceDetailInfo();
        device.address = "2000.14.0.0.1";
        device.type = 1;
        ParaIndex para = new ParaIndex(1, 1, "Ice Water Exit Temperature");
        para.setValue("-6");
        ArrayList<ParaIndex> paras = new ArrayList<>();
        paras.add(para);
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra("Key_ParaIndexs", paras)
                .putExtra("Key_ParaIndex", (Parcelable) para)
                .putExtra("Key_CategroyType", 1)
                .putExtra("Key_DeviceInfo", (Parcelable) device);
    }

    /** Keeps the data set the presenter hands to the line chart. */
    public static class LineProbe extends CommonChartsActivity {
        ChartDataSet<Entry> line;

        @Override
        public void updateLineChart(ChartDataSet<Entry> dataSet, boolean isAnim) {
            line = dataSet;
            super.updateLineChart(dataSet, isAnim);
        }
    }

    /** Below-zero statistics -8 and -5 give the range -8.8 .. -4.9 (ChartDataSet pads min by 10 %, max by 2 %). */
    @Test
    public void negativeValuesGiveABelowZeroRange() throws Exception {
        host = new AppHost();
        LineProbe screen = (LineProbe) host.start(temperatureIntent(LineProbe.class));
        host.run(300);
        AppHost.publish(new AG300Response.PPQueryOneDeviceParaStatusACK("2000.14.0.0.1"), "{\"device_type\":1,"
                + "\"device_index\":0,\"para_type\":1,\"period_type\":1,\"para_list\":[{\"para_index\":1,"
                + "\"statistics\":[{\"date\":\"2025-01-10 01:00:00\",\"value\":\"-8\"},"
                + "{\"date\":\"2025-01-10 02:00:00\",\"value\":\"-5\"}]}]}");
        host.until(() -> screen.line != null, 3000);
        assertEquals(-4.9f, screen.line.getMax(), 1e-4);
        assertEquals(-8.8f, screen.line.getMin(), 1e-4);
        LineChart chart = screen.findViewById(R.id.chart_id);
        assertEquals(-8.8f, chart.getAxisLeft().getAxisMinimum(), 1e-4);
    }

    /**
     * Parameters 1, 3 and 5, with 3 picked; a reply with 5 alone removes the rows from 1 to 3, the picked one
     * among them: 5, now first, is picked.
     */
    @Test
    public void removedPickedRowHandsThePickToTheFirst() throws Exception {
        host = new AppHost();
        CommonChartsActivity screen = (CommonChartsActivity) host.start(temperatureIntent(CommonChartsActivity.class));
        host.run(300);
        RecyclerView grid = screen.findViewById(R.id.common_charts_rv);
        paras("{\"para_index\":1,\"name\":\"Ice Water Exit Temperature\",\"value\":\"7\"},"
                + "{\"para_index\":3,\"name\":\"Cooling Water Exit Temperature\",\"value\":\"37\"},"
                + "{\"para_index\":5,\"name\":\"Left Machine Spit Out Temperature\",\"value\":\"65\"}");
        host.until(() -> grid.getChildCount() == 3, 3000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.run(300);
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());

        paras("{\"para_index\":5,\"name\":\"Left Machine Spit Out Temperature\",\"value\":\"65\"}");
        host.until(() -> grid.getAdapter().getItemCount() == 1, 3000);
        host.run(500);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    /**
     * On a short screen, five parameters with the first picked, scrolled to the second row; a reply with a sixth
     * parameter draws it there, in a holder that showed the first: only the picked one shows as selected.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void scrolledInRowShowsOnlyThePickedOneSelected() throws Exception {
        host = new AppHost();
        CommonChartsActivity screen = (CommonChartsActivity) host.start(temperatureIntent(CommonChartsActivity.class));
        host.run(300);
        RecyclerView grid = screen.findViewById(R.id.common_charts_rv);
        String five = "{\"para_index\":1,\"name\":\"Ice Water Exit Temperature\",\"value\":\"7\"},"
                + "{\"para_index\":3,\"name\":\"Cooling Water Exit Temperature\",\"value\":\"37\"},"
                + "{\"para_index\":5,\"name\":\"Left Machine Spit Out Temperature\",\"value\":\"65\"},"
                + "{\"para_index\":2,\"name\":\"Ice Water Entry Temperature\",\"value\":\"12\"},"
                + "{\"para_index\":4,\"name\":\"Cooling Water Entry Temperature\",\"value\":\"32\"}";
        paras(five);
        host.until(() -> grid.getAdapter().getItemCount() == 5, 3000);
        grid.scrollToPosition(4);
        host.run(300);
        paras(five + ",{\"para_index\":6,\"name\":\"Right Machine Spit Out Temperature\",\"value\":\"63\"}");
        host.until(() -> grid.getAdapter().getItemCount() == 6, 3000);
        host.run(500);
        assertFalse(grid.findViewHolderForAdapterPosition(5).itemView.isSelected());
        grid.scrollToPosition(0);
        host.run(300);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    /** The temperature parameters of device 1/0 as the gateway's reply lists them. */
    private static void paras(String items) throws Exception {
        AppHost.publish(new AG300Response.PPQueryOneDeviceParasInfoACK("2000.14.0.0.1"),
                "{\"device_type\":1,\"device_index\":0,\"para_list\":[{\"para_type\":1,\"list\":[" + items + "]}]}");
    }

    @Test
    public void emptyParameterListClosesTheScreen() throws Exception {
        host = new AppHost();
        CommonChartsActivity screen = (CommonChartsActivity) host.start(temperatureIntent(CommonChartsActivity.class));
        host.run(300);
        assertFalse(screen.isFinishing());
        AppHost.publish(new AG300Response.PPQueryOneDeviceParasInfoACK("2000.14.0.0.1"),
                "{\"device_type\":1,\"device_index\":0,\"para_list\":[]}");
        host.until(screen::isFinishing, 3000);
    }
}
