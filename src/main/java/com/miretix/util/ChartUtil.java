/*
 * Fills a hellocharts ColumnChartView with one colored column per value and labels the x axis with
 * the given strings. setColumnChart builds the columns and axis values, then calls
 * addAssistColumns, which adds transparent padding columns when there are fewer than four values
 * and one transparent column taller than the maximum to leave headroom above the bars. The view is
 * then set to scroll horizontally, with zoom turned off and a viewport showing the first six x
 * units starting at y 0.
 */
package com.miretix.util;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleColumnChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * <p>这是一个直方图工具</p>
 */

public class ChartUtil {

    /**
     * 添加辅助列
     *
     * @param columnCount 默认
     * @param columns 默认底部
     * @param axisXbottomValues 默认x轴
     * @param axisYleftValues 默认y轴
     */
    private static void addAssistColumns(int columnCount, List<Column> columns,
                                         List<AxisValue> axisXbottomValues,
                                         List<Float> axisYleftValues) {
        // An empty value list gets neither padding nor headroom, and Collections.max would throw
        // on it.
        if (axisYleftValues.size() == 0) return;

        // 至少保持四个对齐
        if (columnCount < 4) {
            // For example, with two real columns two padding columns are added, each holding value
            // 0 with color 0 (fully transparent) and an empty label.
            int padCount = 4 - columnCount;
            for (int i = 0; i < padCount; ++i) {
                List<SubcolumnValue> values = new ArrayList<>();
                values.add(new SubcolumnValue(0, 0));

                Column column = new Column(values);
                column.setFormatter(new SimpleColumnChartValueFormatter(2));
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
                axisXbottomValues.add(new AxisValue(i).setLabel(""));
            }
        }

        // The tallest real value sets the height of the invisible headroom column.
        float maxValue = Collections.max(axisYleftValues); // 检查最大值

        List<SubcolumnValue> values = new ArrayList<>();
        // The ratio is the digit count of the integer part minus one. With a maximum of 356.0 the
        // string is "356", the ratio is 2 and the blank column is 356 + 100 = 456. With a maximum
        // of 7.5 it is 7.5 + 1 = 8.5.
        float ratio = String.valueOf((int) maxValue).length() - 1;
        float blankValue = (float) (maxValue + Math.pow(10, Double.valueOf(ratio)));
        values.add(new SubcolumnValue(blankValue, 0));
        Column column = new Column(values);
        column.setFormatter(new SimpleColumnChartValueFormatter(2));
        column.setHasLabelsOnlyForSelected(true);
        columns.add(column);
        // The headroom column also gets an empty label, so only the real values show x labels.
        axisXbottomValues.add(new AxisValue(axisXbottomValues.size() + 1).setLabel(""));
    }

    /**
     * 设置直方图
     */
    public static void setColumnChart(ColumnChartView columnChartView,
                                      int columnColor,
                                      List<String> axisXbottomLabels,
                                      List<Float> axisYleftValues) {
        // One subcolumn per column, so every column is a single bar of the given color.
        int unitCount = 1;
        int columnCount = axisYleftValues.size();
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisXbottomValues = new ArrayList<>();
        for (int i = 0; i < columnCount; ++i) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < unitCount; ++j) {
                float sum = axisYleftValues.get(i);
                values.add(new SubcolumnValue(sum, columnColor));
            }

            Column column = new Column(values);
            column.setFormatter(new SimpleColumnChartValueFormatter(2));
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
            // axisXbottomLabels must have at least as many entries as axisYleftValues, because it
            // is read at every value index.
            axisXbottomValues.add(new AxisValue(i).setLabel(axisXbottomLabels.get(i)));
        }

        ColumnChartData columnChartData;

        // The assist columns are added before the chart data is built, so they sit after the real
        // columns.
        addAssistColumns(columnCount, columns, axisXbottomValues, axisYleftValues);
        columnChartData = new ColumnChartData(columns);
        Axis axisY = new Axis().setHasLines(true); // y轴
        axisY.hasLines();
        axisY.setTextColor(Color.parseColor("#0078D7"));
        Axis axisX = new Axis(); // x轴
        axisX.hasLines();
        axisX.setTextColor(Color.parseColor("#0078D7"));
        axisX.setValues(axisXbottomValues);
        axisX.setHasTiltedLabels(false); // 倾斜
        columnChartData.setAxisXBottom(axisX); // x轴底部显示
        columnChartData.setAxisYLeft(axisY); // y轴左侧显示
        columnChartView.setColumnChartData(columnChartData);
        columnChartView.setInteractive(true); // 可交互
        columnChartView.setZoomType(ZoomType.HORIZONTAL);
        // The maximum zoom equals the count of real values, though zoom is disabled a few lines
        // later.
        columnChartView.setMaxZoom(columnCount);
        columnChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChartView.setVisibility(View.VISIBLE);
        columnChartView.setZoomEnabled(false);
        // Starting from the maximum viewport, x runs from 0 to 6 and y from 0, so about six
        // columns show at a time and the rest are reached by horizontal scrolling.
        Viewport viewport = new Viewport(columnChartView.getMaximumViewport());
        viewport.left = 0;
        viewport.right = 6;
        viewport.bottom = 0;  // Y轴从0开始
        columnChartView.setCurrentViewport(viewport);
    }
}
