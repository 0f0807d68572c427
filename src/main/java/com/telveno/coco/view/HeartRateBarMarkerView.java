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

import java.util.Locale;

/**
 * Marker for the week, month and year candle charts of heart rate (and of temperature by day and
 * month): the slot's axis label and the candle's low-high range, e.g. "Mon | 56-98".
 */
@SuppressLint("ViewConstructor")
public class HeartRateBarMarkerView extends MarkerView {

    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;

    public HeartRateBarMarkerView(Context context, ValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        this.xAxisValueFormatter = xAxisValueFormatter;

        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Only valid on a candle chart: high is the slot's maximum, low its minimum.
        CandleEntry candleEntry = (CandleEntry) e;
        // With an empty unit the values show bare, as in "56-98".
        tvContent.setText(String.format("%s | %s", xAxisValueFormatter.getFormattedValue(e.getX()),
                formatRange(candleEntry, "")));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The marker is centred over the point and sits its full height above it.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    /**
     * "low-high" with the unit after each value; a candle with both at 0 is a slot without
     * readings and shows "-".
     */
    static String formatRange(CandleEntry entry, String unit) {
        // Exact comparison is enough here because an empty slot holds exactly 0. A low of 0 with a
        // high above it still shows as a range.
        if (entry.getLow() == 0 && entry.getHigh() == 0) {
            return "-";
        }
        return formatValue(entry.getLow()) + unit + "-" + formatValue(entry.getHigh()) + unit;
    }

    /**
     * Whole values without decimals (72), others with one (36.5), so heart rates and
     * temperatures both read naturally.
     */
    static String formatValue(float value) {
        // Math.round(float) gives an int, so a value equal to its rounding is whole: 72.0 shows
        // "72", while 36.5 fails the test.
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        // The default locale sets the decimal sign, so 36.5 can show as "36,5".
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
