/*
 * Labels the x-axis of a sleep chart with short hour names such as "9PM" or "2AM". The axis starts
 * at 8 PM and runs on into the next day.
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class SleepXAxisValueFormatter extends ValueFormatter {
    private final BarLineChartBase<?> chart;

    public SleepXAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float paramFloat) {
        float hour;
        // Entries 0 to 3 map to fixed hours 20, 21, 22 and 23; from there the hour is the entry minus
        // 4, so 6 gives "2AM".
        if (paramFloat == 0.0f) {
            hour = 20.0f;
        } else if (paramFloat == 1.0f) {
            hour = 21.0f;
        } else if (paramFloat == 2.0f) {
            hour = 22.0f;
        } else if (paramFloat == 3.0f) {
            hour = 23.0f;
        } else {
            hour = paramFloat - 4.0f;
        }
        // Midnight reads "12AM" and is reached at entry 4 (hour 0) and entry 28 (hour 24). Other
        // hours below 12 get "AM" and the rest have 12 taken off, so entry 3 gives "11PM".
        if (hour == 0.0f || hour == 24.0f) {
            return "12AM";
        } else if (hour < 12.0f) {
            return (int) hour + "AM";
        } else {
            return (int) hour - 12 + "PM";
        }
    }
}
