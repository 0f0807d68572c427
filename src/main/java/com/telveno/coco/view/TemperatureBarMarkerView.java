/*
 * Fills a candle-chart marker with the touched x position's axis label and the entry's low-to-high
 * temperature range, centred above the point.
 */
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

@SuppressLint("ViewConstructor")
public class TemperatureBarMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;

    public TemperatureBarMarkerView(Context context, ValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;

        tvContent = findViewById(R.id.tvContent);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float x = e.getX();
        String time = "";
        // When the axis label is exactly AM or PM, the marker joins it to the next slot's label as
        // label(x) + "-" + label(x + 1); any other label is shown alone.
        if (xAxisValueFormatter.getFormattedValue(x).equals("AM") || xAxisValueFormatter.getFormattedValue(x).equals("PM")) {
            time = xAxisValueFormatter.getFormattedValue(x) + "-" + xAxisValueFormatter.getFormattedValue(x + 1);
        } else {
            time = xAxisValueFormatter.getFormattedValue(x);
        }
        // Entries must be CandleEntry objects or this cast throws; low 36.42 and high 37.18 become
        // "36.4-37.2", formatted in the default locale.
        CandleEntry candleEntry = (CandleEntry) e;
        String temp = String.format("%.1f", candleEntry.getLow()) + "-" + String.format("%.1f", candleEntry.getHigh());


        tvContent.setText(String.format("%s | %s", time, temp));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Integer division: a width of 101 shifts the marker left by 50 pixels.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
