/*
 * Fills a line-chart marker with the sleep segment under the touched point, centred above it. Each
 * refresh reads the SleepInfo stored as the chart's tag and finds the touched entry's index in its
 * data set. That index selects items from the SleepData list: the start times of neighbouring
 * items form a time range, and the item's sleep type becomes a localized label. Chart entries and
 * SleepData items must therefore line up index for index, and the tag must be set before any
 * highlight happens.
 */
package com.telveno.coco.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.common.R;
import com.telveno.coco.util.LogUtil;
import com.melrenia.zhbraceletsdk.bean.SleepData;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SleepMarkerView extends MarkerView {

    private final TextView tvContent;
    private final Context context;
    private final ValueFormatter xAxisValueFormatter;
    private final LineChart chart;

    public SleepMarkerView(Context context, ValueFormatter xAxisValueFormatter, LineChart chart) {
        super(context, R.layout.custom_marker_view);
        this.context = context;
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.chart = chart;

        tvContent = findViewById(R.id.tvContent);
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        LogUtil.getInstance().e("sleep type: " + String.valueOf(e.getData()));
        highlight.getDataIndex();
        SleepInfo sleepInfo = (SleepInfo) chart.getTag();
        ILineDataSet barDataSet = chart.getLineData().getDataSetForEntry(e);
        int entryIndex = barDataSet.getEntryIndex(e);
        // getEntryCount sums entries over every data set of the line data, while entryIndex counts
        // positions within one set.
        int size1 = chart.getLineData().getEntryCount();
        LogUtil.getInstance().e("index: " + entryIndex + "  count:" + size1);
        String sTime = "";
        String eTime;
        String type = "";
        // The last entry has no following start time, so sTime stays empty; with 10 entries, index
        // 9 shows " | " followed by the type label.
        if (entryIndex >= size1 - 1) {
            //最后一个单独处理
            List<SleepData> sleepDatas = sleepInfo.getSleepData();
            SleepData sleepdata3 = sleepDatas.get(entryIndex);
            type = sleepdata3.getSleep_type();
        } else {
            List<SleepData> sleepDatas = sleepInfo.getSleepData();
            int size = sleepDatas.size();
            LogUtil.getInstance().e("sleep size: " + String.valueOf(size));
            if (size > entryIndex + 1) {
                // An index of 0, or -1 when the set does not hold the entry, uses items 0 and 1.
                if (entryIndex <= 0) {
                    sTime = sleepDatas.get(0).getStartTime();
                    eTime = sleepDatas.get(1).getStartTime();
                } else {
                    sTime = sleepDatas.get(entryIndex).getStartTime();
                    eTime = sleepDatas.get(entryIndex + 1).getStartTime();
                }
            } else {
                // With no item after this index, the range moves back to the two items before it:
                // index 5, with 6 items but more chart entries, shows items 3 and 4.
                sTime = sleepDatas.get(entryIndex - 2).getStartTime();
                eTime = sleepDatas.get(entryIndex - 1).getStartTime();
            }
            SleepData sleepdata3 = sleepDatas.get(entryIndex);
            type = sleepdata3.getSleep_type();
            sTime = sTime + "-" + eTime;
        }
        // Types 3, 2 and 4 map to string resources; any other type string is shown as is.
        if (type.equals("3")) {
            type = context.getResources().getString(R.string.sleep_restful);
        } else if (type.equals("2")) {
            type = context.getResources().getString(R.string.sleep_Light);
        } else if (type.equals("4")) {
            type = context.getResources().getString(R.string.sleep_active);
        }

        tvContent.setText(String.format("%s | %s", sTime, type));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
