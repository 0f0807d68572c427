/*
 * Fills a chart marker with a time or date label for the touched x position and a y value
 * formatted for the hosting activity: steps, exercise minutes or sleep.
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
import com.telveno.coco.activity.ExerciseActivity;
import com.telveno.coco.activity.SleepActivity;
import com.telveno.coco.activity.StepsActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.util.TimeUtil;

import java.util.Date;

/**
 * Custom implementation of the MarkerView.
 *
 */
@SuppressLint("ViewConstructor")
public class XYMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;
    /**
     * The day that x = 0 stands for; when null, the axis formatter's label is used instead of a
     * computed date.
     */
    private final Date startDate;

    public XYMarkerView(Context context, ValueFormatter xAxisValueFormatter, Date dayStartDate) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;

        tvContent = findViewById(R.id.tvContent);
        startDate = dayStartDate;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("DefaultLocale")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float x = e.getX();
        String timeStr;
        // A label containing AM or PM becomes a range to the next slot's label. Otherwise x counts
        // whole days from startDate, so x = 2.0 gives the date two days later, printed as a short
        // month name and a day number.
        if (xAxisValueFormatter.getFormattedValue(x).contains("AM") || xAxisValueFormatter.getFormattedValue(x).contains("PM")) {
            timeStr = xAxisValueFormatter.getFormattedValue(x) + "-" + xAxisValueFormatter.getFormattedValue(x + 1);
        } else {
            if (startDate != null) {
                int[] mDate = TimeUtil.getDateDetail(TimeUtil.moveDateDay(startDate, (int) x));
                // mDate[1] is read as a 1-based month, so month 1 picks index 0 of
                // MONTH_NAMES_SHORT.
                String month = TimeUtil.Day.MONTH_NAMES_SHORT[mDate[1] - 1];
                String day = String.valueOf(mDate[2]);
                timeStr = month + " " + day;
            } else {
                timeStr = xAxisValueFormatter.getFormattedValue(x);
            }
        }
        // The host activity picks the value format; for any other host the text is not updated
        // here.
        if (getContext() instanceof StepsActivity) {
            tvContent.setText(String.format("%s | %d%s", timeStr, (int) e.getY(), getContext().getString(R.string.unit_step2)));
        } else if (getContext() instanceof ExerciseActivity) {
            // y holds minutes: 135 becomes 2 hours 15 minutes, while 45 stays under an hour and
            // shows only the minutes.
            int hh = (int) e.getY() / 60;
            int mm = (int) e.getY() % 60;
            if (hh > 0) {
                tvContent.setText(String.format("%s | %d%s %d%s", timeStr, hh, getContext().getString(R.string.date_hour), mm, getContext().getString(R.string.date_minute)));
            } else {
                tvContent.setText(String.format("%s | %d%s", timeStr, mm, getContext().getString(R.string.date_minute)));
            }
        } else if (getContext() instanceof SleepActivity) {
            // Sleep values are rounded to whole numbers and shown without a unit.
            tvContent.setText(String.format("%s | %.0f", timeStr, e.getY()));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
