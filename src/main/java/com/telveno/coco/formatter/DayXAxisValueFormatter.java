/*
 * Labels x-axis entries with one-based day numbers: the value is truncated to an int and one is
 * added, so entry 0 shows "1" and 29.7 shows "30".
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class DayXAxisValueFormatter extends ValueFormatter {
    private final BarLineChartBase<?> chart;

    public DayXAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float paramFloat) {
        return (String.valueOf((int) paramFloat + 1));
    }
}
