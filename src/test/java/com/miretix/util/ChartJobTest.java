/*
 * Builds a ColumnChartView inside a live activity, passes two labelled values to
 * ChartUtil.setColumnChart, and inspects the column data, axes and viewport that result.
 */
package com.miretix.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Job L15
@RunWith(RobolectricTestRunner.class)
public class ChartJobTest {

    @Test
    public void columnChartPadsToFourColumnsAndAddsHeadroom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnChartView chart = new ColumnChartView(activity);
        activity.setContentView(chart);

        // the values come unmodifiable: the chart only reads them
        ChartUtil.setColumnChart(chart, Color.BLUE, Arrays.asList("一月", "二月"),
                Collections.unmodifiableList(Arrays.asList(356.7f, 12f)));

        ColumnChartData data = chart.getColumnChartData();
        List<Column> columns = data.getColumns();
        // Two bars, two empty padding columns, one transparent headroom column.
        assertEquals(5, columns.size());
        assertEquals(356.7f, columns.get(0).getValues().get(0).getValue(), 0.001f);
        // The color passed in applies to every real bar, not only the first one.
        assertEquals(Color.BLUE, columns.get(1).getValues().get(0).getColor());
        // The headroom column is the largest value plus 100: 356.7 + 100 = 456.7, drawn with color
        // 0 so it is transparent.
        assertEquals(456.7f, columns.get(4).getValues().get(0).getValue(), 0.001f);
        assertEquals(0, columns.get(4).getValues().get(0).getColor());
        assertEquals("一月", new String(data.getAxisXBottom().getValues().get(0).getLabelAsChars()));
        // The left axis text color is #0078D7, separate from the bar color passed in.
        assertEquals(Color.parseColor("#0078D7"), data.getAxisYLeft().getTextColor());
        Viewport v = chart.getCurrentViewport();
        // The viewport starts at the origin, so the bars rise from zero.
        assertEquals(0f, v.left, 0f);
        assertEquals(0f, v.bottom, 0f);
    }
}
