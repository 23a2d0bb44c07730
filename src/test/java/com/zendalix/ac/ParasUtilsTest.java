/*
 * Composes AG300 reply bodies as JSON text, decodes them with an @Expose-only Gson and passes them
 * to ParasUtils.groupTheDeviceParasInfo. The tests then check the wrap list that comes back.
 * reply, group and item build the JSON, so each test states only type codes, names and values.
 * names flattens a wrap into its item names for order checks. The colour test sends the grouped
 * vibration rows straight into DeviceInfoVibrAdapter, so it also depends on the grouping behaviour
 * checked above.
 */
package com.zendalix.ac;

import android.app.Application;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.adapter.DeviceInfoVibrAdapter;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.bean.ParaGroup;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.utils.ParasUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ParasUtils.groupTheDeviceParasInfo on a PPQueryDeviceParasCMD reply body (categories, order,
 * limits), a ParaIndex crossing a Parcel, and the warning colours DeviceInfoVibrAdapter gives values outside
 * those limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParasUtilsTest {

    /** The reply body as the SDK decodes it (GsonUtil: @Expose fields). */
    private static AG300Response.OneDeviceParasInfo reply(String paraList) {
        // Only @Expose fields are filled, as in the SDK's own decoding. device_type 1 and
        // device_index 0 are fixed, so only para_list varies between tests.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"device_type\":1,\"device_index\":0,\"para_list\":" + paraList + "}",
                AG300Response.OneDeviceParasInfo.class);
    }

    private static String item(int index, String name, String value) {
        // The name and value are pasted in without escaping, so they must not contain quotes or
        // backslashes. Every item gets the same limits: high 20, limit 7.1, early_warning 4.5, low
        // 0, down_limit 0.5.
        return "{\"para_index\":" + index + ",\"name\":\"" + name + "\",\"value\":\"" + value + "\","
                + "\"high\":\"20\",\"limit\":\"7.1\",\"early_warning\":\"4.5\",\"low\":\"0\",\"down_limit\":\"0.5\"}";
    }

    private static String group(int type, String... items) {
        // With no items, String.join gives an empty string and the group's list becomes "[]".
        return "{\"para_type\":" + type + ",\"list\":[" + String.join(",", items) + "]}";
    }

    /**
     * Keeps the order of getParasList, so the assertions below check both membership and order.
     */
    private static List<String> names(DeviceInfoWrap<ParaIndex> wrap) {
        List<String> names = new ArrayList<>();
        for (ParaIndex para : wrap.getParasList()) {
            names.add(para.getName());
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupsTheReplyIntoOrderedCategories() throws Exception {
        // The reply lists the type codes 1, 2, 3, 4, 32, 31 and 27 in that order. It also includes
        // two unnamed extras ("Unknown Temperature" and "Mystery") and a kurtosis group to see
        // which items survive.
        List<DeviceInfoWrap> groups = ParasUtils.groupTheDeviceParasInfo(reply("["
                + group(1, item(1, "Cooling Water Exit Temperature", "30"), item(2, "Ice Water Exit Temperature", "7"),
                        item(3, "Unknown Temperature", "1"))
                + "," + group(2, item(1, "X1", "1"), item(2, "Y1", "1"), item(3, "Z1", "1"), item(4, "X2", "1"))
                + "," + group(3, item(1, "Voltage", "380"), item(2, "Energy", "9"))
                + "," + group(4, item(1, "Left Machine Current", "180"))
                + "," + group(32, item(1, "Left Machine Freezing Capacity", "80"), item(2, "Mystery", "1"),
                        item(3, "Left Machine Total Work Hour", "100"))
                + "," + group(31, item(1, "Left Machine Low Pressure", "0.3"), item(2, "Left Machine High Pressure", "1.2"))
                + "," + group(27, item(1, "Kurtosis", "3"))
                + "]"));

        List<Integer> categories = new ArrayList<>();
        for (DeviceInfoWrap wrap : groups) {
            categories.add(wrap.getCategoryType());
        }
        // Seven reply groups become five categories. Types 3 and 4 leave no category of their own
        // and 27 leaves none at all, while 152 and 153 appear although the reply never used them.
        // Category 31 comes after 152 even though it was sent before 32.
        assertEquals(Arrays.asList(1, 2, 152, 31, 153), categories);
        // The reply sent Cooling before Ice, and the result has Ice first. "Unknown Temperature"
        // is not kept.
        assertEquals(Arrays.asList("Ice Water Exit Temperature", "Cooling Water Exit Temperature"), names(groups.get(0)));
        // Category 152 gathers items from three reply groups: Freezing Capacity from 32, Energy
        // and Voltage from 3 (in the opposite order to the reply) and Current from 4.
        assertEquals(Arrays.asList("Left Machine Freezing Capacity", "Energy", "Voltage", "Left Machine Current"),
                names(groups.get(2)));
        // The reply sent Low before High, and the result has High first.
        assertEquals(Arrays.asList("Left Machine High Pressure", "Left Machine Low Pressure"), names(groups.get(3)));
        // The rest of type 32 ends up in 153: Total Work Hour, then "Mystery", which was sent
        // before it.
        assertEquals(Arrays.asList("Left Machine Total Work Hour", "Mystery"), names(groups.get(4)));

        // The four vibration items are grouped into rows in reply order. X1, Y1 and Z1 form the
        // first row, and X2 starts a second row that has nothing after it.
        List<ParaGroup> vibration = groups.get(1).getParasList();
        assertEquals(2, vibration.size());
        assertEquals("X1", vibration.get(0).getXParaIndex().getName());
        assertEquals("Y1", vibration.get(0).getYParaIndex().getName());
        assertEquals("Z1", vibration.get(0).getZParaIndex().getName());
        assertEquals("X2", vibration.get(1).getXParaIndex().getName());
        // A row that runs out of items leaves its later axes null.
        assertNull(vibration.get(1).getYParaIndex());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void temperatureBarsSpanTheLowestToTheHighestValue() throws Exception {
        // Both temperatures are below zero. The expected span runs from the lowest value (-5) to
        // the highest (-3) of the category, not from the item's own low 0 and high 20.
        DeviceInfoWrap<ParaIndex> below0 = ParasUtils.groupTheDeviceParasInfo(reply("[" + group(1,
                item(1, "Ice Water Exit Temperature", "-5"), item(2, "Ice Water Entry Temperature", "-3")) + "]")).get(0);
        for (ParaIndex para : below0.getParasList()) {
            assertEquals(-5, para.getLow(), 0);
            assertEquals(-3, para.getHigh(), 0);
        }

        DeviceInfoWrap<ParaIndex> same = ParasUtils.groupTheDeviceParasInfo(reply("[" + group(1,
                item(1, "Ice Water Exit Temperature", "20"), item(2, "Ice Water Entry Temperature", "20")) + "]")).get(0);
        // When all values are equal (20 and 20), the expected span is 20 to 21, so the bar still
        // has a range of 1.
        assertEquals(20, same.getParasList().get(0).getLow(), 0);
        assertEquals(21, same.getParasList().get(0).getHigh(), 0);
    }

    /** What DeviceInfoActivity hands to the chart screens arrives whole, url and axis flag included. */
    @Test
    public void paraIndexCrossesAParcelWhole() {
        // setDataPosition(0) rewinds the parcel after writing, so that createFromParcel reads from
        // the start. recycle comes after the read because the copy is complete by then.
        ParaIndex para = new ParaIndex(2, 3, true);
        para.setUrl("chart/3");
        para.setOrder(5);
        Parcel parcel = Parcel.obtain();
        para.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ParaIndex copy = ParaIndex.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("chart/3", copy.getUrl());
        assertTrue(copy.isXYZAxis());
        assertEquals(5, copy.getOrder());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void vibrationValuesOutsideTheirLimitsShowWarningColours() throws Exception {
        // limit 7.1, early_warning 4.5, down_limit 0.5, low 0
        List<ParaGroup> vibration = ParasUtils.groupTheDeviceParasInfo(reply("[" + group(2,
                item(1, "X", "8"), item(2, "Y", "5"), item(3, "Z", "0.2"), item(4, "X2", "2")) + "]"))
                .get(0).getParasList();
        // Each value is compared with the shared limits. X 8 is above limit 7.1 and Y 5 is between
        // 4.5 and 7.1. Z 0.2 is below down_limit 0.5, and the second row's X 2 is inside all of
        // them.
        DeviceInfoVibrAdapter adapter = new DeviceInfoVibrAdapter();
        adapter.submitList(vibration);
        @SuppressWarnings("rawtypes")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        // The parent gives the inflated row a Context and a parent view; it is never laid out.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecyclerView.ViewHolder first = rows.onCreateViewHolder(parent, 0);
        rows.onBindViewHolder(first, 0);
        assertEquals(Color.RED, colour(first, R.id.vibr_x_axis_value_tv));
        assertEquals(Color.YELLOW, colour(first, R.id.vibr_y_axis_value_tv));
        assertEquals(Color.RED, colour(first, R.id.vibr_z_axis_value_tv));

        RecyclerView.ViewHolder second = rows.onCreateViewHolder(parent, 0);
        rows.onBindViewHolder(second, 1);
        assertEquals(Color.WHITE, colour(second, R.id.vibr_x_axis_value_tv));
    }

    /**
     * The value read is the colour set by the last bind, so holders must be bound first.
     */
    private static int colour(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getCurrentTextColor();
    }
}
