/*
 * Maps x-axis values 0 to 6 to weekday names from string resources, with Sunday first, and gives
 * an empty label for anything else.
 */
package com.telveno.coco.formatter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

public class WeekXAxisValueFormatter extends ValueFormatter {
    private final BarLineChartBase<?> chart;

    public WeekXAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }


    @Override
    public String getFormattedValue(float paramFloat) {
        // The comparison is on exact floats, so only whole values match; 2.5 or 7.0 falls through
        // to the empty label.
        if (paramFloat == 0.0f) {
            // Each call looks the name up again through the application singleton's context, so
            // labels come from whatever resources are current at draw time.
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.sunday);
        } else if (paramFloat == 1.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.monday);
        } else if (paramFloat == 2.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.tuesday);
        } else if (paramFloat == 3.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.wednesday);
        } else if (paramFloat == 4.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.thursday);
        } else if (paramFloat == 5.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.friday);
        } else if (paramFloat == 6.0f) {
            return ApplicationController.getInstance().getContext().getResources().getString(R.string.saturday);
        } else {
            // An empty string leaves values outside the week without a label.
            return "";
        }
    }
}
