package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.common.R;

/**
 * Marker for the blood-pressure candle chart of every period: the slot's axis label and the
 * reading as systolic/diastolic, e.g. "08:00 | 121/78mmHg".
 */
@SuppressLint("ViewConstructor")
public class BloodPressureMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;

    public BloodPressureMarkerView(Context context, ValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;

        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast fails with a ClassCastException when the marker is set on a chart whose entries
        // are not CandleEntry.
        tvContent.setText(String.format("%s | %s", xAxisValueFormatter.getFormattedValue(e.getX()),
                formatReading((CandleEntry) e)));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The marker is centred over the point and sits its full height above it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    /**
     * The chart builds each candle as (x, high = systolic, low = diastolic, ...); a slot without a
     * reading holds 0/0 and shows "-".
     */
    static String formatReading(CandleEntry entry) {
        // The cast drops the fraction, so 120.9 shows as 120.
        int systolic = (int) entry.getHigh();
        int diastolic = (int) entry.getLow();
        // Only 0/0 counts as a slot without a reading; one value at 0 still shows, for example
        // "121/0mmHg".
        if (systolic == 0 && diastolic == 0) {
            return "-";
        }
        return systolic + "/" + diastolic + "mmHg";
    }
}
