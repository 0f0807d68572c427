/*
 * Maps x-axis values 0 to 11 to month names from string resources, with January first, and returns
 * an empty label for any other value.
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

public class YearXAxisValueFormatter extends ValueFormatter {

    private final BarLineChartBase<?> chart;

    public YearXAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float paramFloat) {
        // Values must be exact whole numbers: 3.0 gives the April string, while 3.5, -1.0 or 12.0
        // match no branch.
        if (paramFloat == 0.0f) {
            // Resources come straight from the application singleton, not through its context as
            // in the weekday formatter. They are looked up afresh on every call.
            return ApplicationController.getInstance().getResources().getString(R.string.Jan);
        } else if (paramFloat == 1.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Feb);
        } else if (paramFloat == 2.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Mar);
        } else if (paramFloat == 3.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Apr);
        } else if (paramFloat == 4.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.May);
        } else if (paramFloat == 5.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Jun);
        } else if (paramFloat == 6.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Jul);
        } else if (paramFloat == 7.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Aug);
        } else if (paramFloat == 8.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Sep);
        } else if (paramFloat == 9.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Oct);
        } else if (paramFloat == 10.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Nov);
        } else if (paramFloat == 11.0f) {
            return ApplicationController.getInstance().getResources().getString(R.string.Dec);
        } else {
            // Falls back to an empty string, so positions beyond the twelve months stay unlabeled.
            return "";
        }
    }
}
