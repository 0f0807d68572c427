/*
 * Turns an x-axis value, read as an hour of the day from 0 to 24, into a time label in the app's
 * time style with the morning/afternoon marker removed.
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.util.TimeUtil;

public class DateXAxisValueFormatter extends ValueFormatter {
    public DateXAxisValueFormatter(BarLineChartBase<?> chart) {
    }

    @Override
    public String getFormattedValue(float paramFloat) {
        // Build a 12-hour label for the hour, then strip the AM/PM marker
        String toLocalFormat;
        // Both ends of the day read as midnight. Other values are truncated to a whole hour, so
        // 15.0 becomes "03:00 PM" before it is localized.
        if (paramFloat == 0.0f || paramFloat == 24.0f) {
            toLocalFormat = "12:00 AM";
        } else if (paramFloat == 12.0f) {
            toLocalFormat = "12:00 PM";
        } else if (paramFloat < 12) {
            toLocalFormat = String.format("%02d:00 AM", (int) paramFloat);
        } else {
            toLocalFormat = String.format("%02d:00 PM", (int) paramFloat - 12);
        }
        toLocalFormat = TimeUtil.getFormattedTime(ApplicationController.getInstance().getContext(), toLocalFormat);
        // The English and Chinese markers are both removed, and trim drops the space they leave
        // behind.
        return toLocalFormat.replace("AM", "")
                .replace("上午", "")
                .replace("PM", "")
                .replace("下午", "")
                .trim();
    }
}
