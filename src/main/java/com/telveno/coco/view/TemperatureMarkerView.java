/*
 * Shows the time of day and the value of the touched reading on a temperature line chart, in the
 * unit the user chose. The TemperurateInfo set as the chart's tag supplies a list whose items
 * share indices with the chart entries. Each refresh reads the item at the touched entry's index
 * and converts its value with ToolUtil when needed. It then formats the item's timestamp in the
 * activity's userTimeZone.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.activity.TemperatureActivity;
import com.telveno.coco.common.R;
import com.telveno.coco.model.TemperatureModel;
import com.telveno.coco.model.TemperurateInfo;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;

@SuppressLint("ViewConstructor")
public class TemperatureMarkerView extends MarkerView {

    private final TextView tvContent;
    private final TemperatureActivity context;
    private final ValueFormatter xAxisValueFormatter;
    private final LineChart chart;
    /**
     * Unit name passed in by the caller; an empty or null value is handled the same as "Imperial".
     */
    private String unit="";

    public TemperatureMarkerView(TemperatureActivity context, ValueFormatter xAxisValueFormatter, LineChart chart,String unit) {
        super(context, R.layout.custom_marker_view);
        this.context = context;
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.chart = chart;

        tvContent = findViewById(R.id.tvContent);
        this.unit=unit;
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        TemperurateInfo temperurateInfo = (TemperurateInfo) chart.getTag();
        ILineDataSet barDataSet = chart.getLineData().getDataSetForEntry(e);
        int entryIndex = barDataSet.getEntryIndex(e);
        String time ="";
        String heart ="28";
        // An index past the last entry shows 0 and an empty time; otherwise the starting value of
        // 28 is replaced in every branch below.
        if (entryIndex > chart.getLineData().getEntryCount() - 1) {
            heart = String.valueOf(0);
        } else {
            // The threshold of 50 decides whether the stored reading is converted. With a
            // non-Imperial unit, a value above 50 goes through formathuatosheshi; with Imperial or
            // no unit, a value of 50 or below goes through formatsheshitohua. The rest is shown as
            // stored, always with one decimal.
            if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                if (temperurateInfo.getPoHeartData().get(entryIndex).getDetails() > 50) {
                    heart = String.format("%.1f", ToolUtil.formathuatosheshi((float) temperurateInfo.getPoHeartData().get(entryIndex).getDetails()));
                }else {
                    heart = String.format("%.1f", temperurateInfo.getPoHeartData().get(entryIndex).getDetails());
                }
            } else {
                if (temperurateInfo.getPoHeartData().get(entryIndex).getDetails() > 50) {
                    heart = String.format("%.1f", temperurateInfo.getPoHeartData().get(entryIndex).getDetails());
                }else {
                    heart = String.format("%.1f", ToolUtil.formatsheshitohua((float) temperurateInfo.getPoHeartData().get(entryIndex).getDetails()));
                }
            }
            long timestamp = temperurateInfo.getPoHeartData().get(entryIndex).getTimestamp();
            TimeUtil.TimestampToData(timestamp, context.userTimeZone);
            // Keeps characters 11 to 15 of the formatted timestamp, so that string must be at
            // least 16 characters long.
            time = TimeUtil.TimestampToString(timestamp, context.userTimeZone).substring(11, 16);
        }


        tvContent.setText(String.format("%s | %s", time, heart));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
