/*
 * Draws the home node chart off screen at a fixed 720 by 400 over a dark background. It then
 * probes the bitmap through the chart's own value-to-pixel transformer. nodesDataSet builds the
 * input. The container is measured and laid out by hand before draw, because no window ever lays
 * it out. Bars are checked by the exact colour at single pixels. Labels are checked by counting
 * light pixels in a box under each tick, since text is antialiased and has no single exact colour.
 */
package com.zendalix.ac.chart;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.CustomXAxisRender;
import com.github.mikephil.charting.utils.MPPointF;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ChartDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's node chart: built as MainActivity.updateBarChart does (TecoACChartSimples.createNodesNumBarChart
 * on a FrameLayout, then BarChartDelegate.setData) from a data set made as MainPresenter.updateBarChart makes it,
 * then drawn into a bitmap. Checks that the bars and the X labels from SimpleXAxisFormatter are drawn, and saves
 * the picture to target/screens/nodes_bar_chart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class NodesBarChartTest {

    private static final int WIDTH = 720;
    private static final int HEIGHT = 400;
    /**
     * Painted before the chart is drawn, so any pixel the chart leaves untouched equals this
     * colour exactly.
     */
    private static final int BACKGROUND = Color.rgb(16, 42, 84);

    /** Same entries, labels, colour and range as MainPresenter.updateBarChart. */
    private static ChartDataSet<BarEntry> nodesDataSet(Application app, int[] counts) {
        // The capacity is only a hint; one entry is made per count. There are always five labels,
        // so only the first five bars can have a label.
        List<BarEntry> barEntryList = new ArrayList<>(5);
        for (int i = 0; i < counts.length; i++) {
            barEntryList.add(new BarEntry(i, counts[i]));
        }
        List<String> xLabels = new ArrayList<>(5);
        xLabels.add(app.getString(R.string.node_name_temperature));
        xLabels.add(app.getString(R.string.node_name_vibration));
        xLabels.add(app.getString(R.string.main_node_name_electricity));
        xLabels.add(app.getString(R.string.node_name_pressure));
        xLabels.add(app.getString(R.string.main_node_name_other));

        // Starting at 1 keeps a range of 0 to 1 when every count is 0. For {3, 7, 1, 0, 5}, max
        // ends at 7.
        float max = 1f;
        for (BarEntry entry : barEntryList) {
            max = entry.getY() > max ? entry.getY() : max;
        }
        ChartDataSet<BarEntry> chartDataSet = new ChartDataSet<>();
        chartDataSet.addSeriesVal(barEntryList)
                .addSeriesColor(-1);
        chartDataSet.setXAxisLabels(xLabels)
                .setMin(0f)
                .setMax(max);
        return chartDataSet;
    }

    private static boolean isLight(int pixel) {
        // All three channels must be above 180, so white label text counts while the dark blue
        // background (16, 42, 84) does not.
        return Color.red(pixel) > 180 && Color.green(pixel) > 180 && Color.blue(pixel) > 180;
    }

    /**
     * Counts over the half-open box from left/top up to, not including, right/bottom. The box is
     * clipped to the bitmap, so boxes near the edge do not throw.
     */
    private static int lightPixels(Bitmap bmp, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = Math.max(0, left); x < Math.min(bmp.getWidth(), right); x++) {
            for (int y = Math.max(0, top); y < Math.min(bmp.getHeight(), bottom); y++) {
                if (isLight(bmp.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void drawsBarsAndFormatterLabels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        int[] counts = {3, 7, 1, 0, 5};
        ChartDataSet<BarEntry> dataSet = nodesDataSet(app, counts);

        // The chart is created inside the container, which is why the container is later expected
        // to have exactly one child.
        BarChartDelegate delegate = TecoACChartSimples.createNodesNumBarChart(container);
        delegate.setData(dataSet);

        // Without an exact measure and layout, the container and chart would stay 0 by 0 and
        // nothing would be drawn.
        container.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        container.draw(canvas);

        // The path is relative to the working directory. mkdirs creates target/screens if it is
        // missing.
        File png = new File("target/screens/nodes_bar_chart.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(1, container.getChildCount());
        BarChart chart = (BarChart) container.getChildAt(0);
        assertEquals(R.id.chart_id, chart.getId());
        assertTrue(chart.getRendererXAxis() instanceof CustomXAxisRender);
        XAxis xAxis = chart.getXAxis();
        assertTrue(xAxis.getValueFormatter() instanceof SimpleXAxisFormatter);

        // Bars: white (series colour -1) halfway up each non-empty bar, background beside it.
        for (int i = 0; i < counts.length; i++) {
            // Probes halfway up each bar in value space: for count 7 that is y 3.5. For count 0
            // the midpoint lies on the zero line, which is expected to stay background.
            MPPointF mid = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(i, counts[i] / 2f);
            int pixel = bitmap.getPixel((int) mid.x, (int) mid.y);
            if (counts[i] > 0) {
                assertEquals("bar " + i, Color.WHITE, pixel);
            } else {
                assertEquals("no bar " + i, BACKGROUND, pixel);
            }
            // x i+0.5 lies between bar i and the next, or to the right of the last bar when i is
            // 4. So it is background only while each bar is narrower than one x unit.
            MPPointF gap = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(i + 0.5f, 0.5f);
            assertEquals("gap after bar " + i, BACKGROUND, bitmap.getPixel((int) gap.x, (int) gap.y));
        }

        // X labels: one entry per bar, text from the project's formatter, drawn below the bars.
        assertEquals(counts.length, xAxis.mEntryCount);
        // The bottom edge of the plot area. The label box starts one pixel below it, so bar pixels
        // are not counted as label pixels.
        float contentBottom = chart.getViewPortHandler().contentBottom();
        for (int i = 0; i < counts.length; i++) {
            // One axis entry sits on each integer bar position, 0 to 4, and the formatter maps
            // each to the label at that index.
            assertEquals((float) i, xAxis.mEntries[i], 0f);
            String label = xAxis.getValueFormatter().getFormattedValue(xAxis.mEntries[i], xAxis);
            assertEquals(dataSet.getXAxisLabels().get(i), label);
            assertTrue("label " + i + " is empty", label.length() > 0);
            MPPointF tick = chart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(i, 0f);
            // The box is 60 px wide, centred on the tick, and as tall as the label height plus the
            // axis Y offset. More than 5 light pixels means some text was drawn there.
            int light = lightPixels(bitmap, (int) tick.x - 30, (int) contentBottom + 1,
                    (int) tick.x + 30, (int) contentBottom + 1 + xAxis.mLabelHeight + (int) xAxis.getYOffset());
            assertTrue("label " + i + " (" + label + ") not drawn", light > 5);
        }
    }
}
