/*
 * Displays a marker on a chart when a point is highlighted. The marker shows the point's x
 * position, as a time range or a date, followed by its y value to one decimal place. The marker
 * sits centred just above the point. refreshContent picks the x label from the x-axis formatter,
 * or from startDate when it uses the x index as a day offset. getOffset then shifts the marker
 * left by half its width and up by its full height.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.common.R;
import com.telveno.coco.util.TimeUtil;

import java.util.Date;

@SuppressLint("ViewConstructor")
public class XYTemperatureMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;
    private final Date startDate;

    public XYTemperatureMarkerView(Context context, ValueFormatter xAxisValueFormatter, Date startDate) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = findViewById(R.id.tvContent);
        this.startDate = startDate;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float xIndex = e.getX();
        String date = null;
        // When the formatted x label contains AM or PM, the marker shows the span from this x slot
        // to the next one. For example, labels 9 AM and 10 AM at x and x+1 give 9 AM-10 AM.
        if (xAxisValueFormatter.getFormattedValue(xIndex).contains("AM") || xAxisValueFormatter.getFormattedValue(xIndex).contains("PM")) {
            date = xAxisValueFormatter.getFormattedValue(xIndex) + "-" + xAxisValueFormatter.getFormattedValue(xIndex + 1);
        } else {
            if (startDate != null) {
                // The x value is truncated to an int and added to startDate as a number of days.
                // ds[1] is a 1-based month index into the short month names, and ds[2] is the day
                // of the month.
                int[] ds = TimeUtil.getDateDetail(TimeUtil.moveDateDay(startDate, (int) xIndex));
                date = TimeUtil.Day.MONTH_NAMES_SHORT[ds[1] - 1] + " " + ds[2];
            } else {
                date = xAxisValueFormatter.getFormattedValue(xIndex);
            }
        }

        // With e.getY() of 36.54 the y part is 36.5. Because the default locale is used, the
        // decimal separator follows the device's locale.
        tvContent.setText(String.format("%s | %s", date, String.format("%.1f", e.getY())));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Integer division halves the width, so a 101-pixel marker moves 50 pixels left, and it
        // moves up by its whole height.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
