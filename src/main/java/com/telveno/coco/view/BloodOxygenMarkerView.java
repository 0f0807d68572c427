/*
 * Draws the tooltip shown over a highlighted point of a blood-oxygen line chart, as a time and a
 * value separated by a bar. refreshContent reads the PoHeartInfo stored as the chart's tag and
 * finds the highlighted entry's position in its data set. It uses that position to pick the
 * matching Spo2EnumBean from getPoHeartData. The tag must therefore be set, and its list must line
 * up with the plotted entries, before any point is highlighted.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.activity.BloodOxygenActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.model.OxygenEntity;
import com.telveno.coco.util.TimeUtil;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;

@SuppressLint("ViewConstructor")
public class BloodOxygenMarkerView extends MarkerView {
    private final TextView tvContent;
    private final ValueFormatter xAxisValueFormatter;

    private final BloodOxygenActivity context;
    private final LineChart chart;

    public BloodOxygenMarkerView(BloodOxygenActivity context, ValueFormatter xAxisValueFormatter, LineChart chart) {
        super(context, R.layout.custom_marker_view);

        this.context = context;
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.chart = chart;

        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        PoHeartInfo current = (PoHeartInfo) chart.getTag();
        // This is the position within the entry's own data set, not across all sets, and it
        // indexes getPoHeartData directly.
        int entryIndex = chart.getLineData().getDataSetForEntry(entry).getEntryIndex(entry);
        int dataCount = chart.getLineData().getEntryCount();
        OxygenEntity.Spo2EnumBean bean = (OxygenEntity.Spo2EnumBean) current.getPoHeartData().get(entryIndex);

        String time = "";
        String value = "";
        if (entryIndex > dataCount - 1) {
            value = String.valueOf(0);
        } else {
            value = String.valueOf(bean.getDetails());
            long timestamp = bean.getTimestamp();
            TimeUtil.TimestampToData(timestamp, context.userTimeZone);
            // The timestamp is formatted in the activity's userTimeZone, and only the five
            // characters at indices 11 to 15 are kept, so the formatted string must be at least 16
            // characters long.
            time = TimeUtil.TimestampToString(timestamp, context.userTimeZone).substring(11, 16);
        }

        tvContent.setText(String.format("%s | %s", time, value));
        // this will perform necessary layouting
        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point and puts its bottom edge on it: a 120 by
        // 40 view gets an offset of (-60, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
