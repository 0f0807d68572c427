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
 * Marker for the week, month and year candle charts of blood oxygen: the slot's axis label and
 * the candle's low-high range in percent, e.g. "Mon | 95%-98%".
 */
@SuppressLint("ViewConstructor")
public class BloodOxygenBarMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;

    public BloodOxygenBarMarkerView(Context context, ValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;

        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Only valid on a candle chart: high is the slot's maximum spo2, low its minimum.
        CandleEntry candleEntry = (CandleEntry) e;
        // The percent sign follows both values, as in "95%-98%". A slot with no readings shows
        // "-".
        tvContent.setText(String.format("%s | %s", xAxisValueFormatter.getFormattedValue(e.getX()),
                HeartRateBarMarkerView.formatRange(candleEntry, "%")));
        // super.refreshContent measures and lays out the marker again, so it comes after setText
        // or the new text keeps the old size.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The marker is centred over the point and sits its full height above it; for example, a
        // marker 120 px wide and 40 px high is offset by (-60, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
