/*
 * Shows a user's heart-rate history in one of two ways: a line chart of one day's readings, or
 * candle charts of per-slot summaries across a week, month or year, alongside average,
 * sleep-average, maximum and minimum figures. Tabs, arrows and a date picker change the shared
 * unit and start date, and every change funnels into refreshDate. refreshDate relabels the header,
 * reconfigures the chart axis and marker, sets the forward arrow's state and then starts a
 * request. A "BT1" device goes straight to the stats request; any other device first posts a sync
 * request and reaches the stats request only when that response carries a success key. The stats
 * response is bucketed according to the active unit's request code and drawn by the line-chart or
 * candle-chart renderer, with all date math done in userTimeZone.
 */
package com.telveno.coco.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.formatter.DateXAxisValueFormatter;
import com.telveno.coco.formatter.DayXAxisValueFormatter;
import com.telveno.coco.formatter.TestXAxisvalueFormater;
import com.telveno.coco.formatter.WeekXAxisValueFormatter;
import com.telveno.coco.formatter.YearXAxisValueFormatter;
import com.telveno.coco.model.Heart;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.HeartMarkerView;
import com.telveno.coco.view.HeartRateBarMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

/**
 * Activity for the heart-rate screen; it handles its own clicks and line-chart selections, while
 * the long-click, bottom-drag and HTTP callbacks it implements do nothing.
 */
public class HeartRateActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener, OnChartValueSelectedListener {
    private static final String TAG = HeartRateActivity.class.getSimpleName();
    /**
     * Request code passed to toActivity when opening the date picker and matched again in
     * onActivityResult.
     */
    private final static int REQUEST_TO_DATE_PICKER = 10;

    private Date selectdate;
    /**
     * The date the charts currently show; navigation, the picker and tab switches move it, and the
     * week branch of refreshDate snaps it to the week anchor. The day and week requests read it
     * directly.
     */
    private Date startDate;
    /**
     * Last date chosen for each unit, so switching tabs restores the position on that tab; the
     * month and year requests read startDateM and startDateY rather than startDate.
     */
    private Date startDateM, startDateW, startDateY, startDateD;        //month,week,year,day
    /**
     * First date after the current period, compared with now in userTimeZone to decide whether the
     * forward arrow stays enabled.
     */
    private Date nextDate;


    //tab
    private TextView tabDateDay, tabDateWeek, tabDateMonth, tabDateYear;
    private ImageView selectDateLeft, selectDateRight;

    //head
    private TextView tvDate;
    private ImageView ivRing1, ivRing2, ivLine1, ivLine2;

    //content
    private TextView heartRateAvgDay, heartRateAvgSleep, heartRateMaxDay, heartRateMinDay;
    private LineChart heartRateLineChart;
    private LinearLayout llHRLine,llHRCandle;
    private CandleStickChart heartRateBarChart;

    /**
     * Device name from the intent; the exact value "BT1" selects the direct stats request, while
     * anything else, null included, goes through the sync request first.
     */
    private String deviceName;

    private final RectF onValueSelectedRectF = new RectF();

    // 0:day 1:week 2:month 3:year
    private int dateUnit = 0;

    /**
     * Header label built by refreshDate but written to tvDate only when data is rendered in
     * setData or setDataMutil, so the label changes together with the chart.
     */
    private String dateStr = "";

    //筛选时间的时区，默认获取用户时区
    public String userTimeZone = TimeZone.getDefault().getID();


    /**
     * Launch intent carrying only the device name, so careeId stays null and the screen shows the
     * signed-in user's own data with today and yesterday labels.
     */
    public static Intent createIntent(Context context, String device) {
        return new Intent(context, HeartRateActivity.class).putExtra("device", device);
    }
    /**
     * Launch intent for another person's data; the careeId extra key comes from
     * ApplicationController, and onCreate reads it back with the same key.
     */
    public static Intent createIntent(Context context,String careeId, String device) {
        return new Intent(context, HeartRateActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId)
                .putExtra("device", device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);

        // A null careeId selects the signed-in user's id in every URL built below and enables the
        // today and yesterday labels in refreshDate.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        deviceName=getIntent().getStringExtra("device");

        // Views must be bound before initData, because initData can call refreshDate, which writes
        // to the charts and arrows; listeners are attached last.
        initView();
        initData();
        initEvent();
    }

    /**
     * Configures both charts once: no scaling, pinch zoom, grid background, description or legend,
     * and a bottom x axis with at most six labels. The x-axis formatters set here are replaced per
     * unit in refreshDate and setData.
     */
    @Override
    public void initView() {
        tabDateDay = findView(R.id.tab_date_day);
        tabDateWeek = findView(R.id.tab_date_week);
        tabDateMonth = findView(R.id.tab_date_month);
        tabDateYear = findView(R.id.tab_date_year);
        selectDateLeft = findView(R.id.select_date_left);
        selectDateRight = findView(R.id.select_date_right);
        tvDate = findView(R.id.tv_date);
        ivRing1 = findView(R.id.iv_ring1);
        ivRing2 = findView(R.id.iv_ring2);
        ivLine1 = findView(R.id.iv_line1);
        ivLine2 = findView(R.id.iv_line2);
        heartRateAvgDay = findView(R.id.tv_heart_rate_avg_day);
        heartRateAvgSleep = findView(R.id.tv_heart_rate_avg_sleep);
        heartRateMaxDay = findView(R.id.tv_heart_rate_max_day);
        heartRateMinDay = findView(R.id.tv_heart_rate_min_day);

        llHRLine = findView(R.id.ll_heartrate_linechart);
        llHRCandle = findView(R.id.ll_heartrate_candlestickchart);
        heartRateLineChart = findView(R.id.mp_linechart_heartrate);
        heartRateLineChart.setClipValuesToContent(false);
        heartRateLineChart.getDescription().setEnabled(false);
        heartRateLineChart.setPinchZoom(false);
        heartRateLineChart.setDrawGridBackground(false);
        heartRateLineChart.setScaleEnabled(false);//设置是否可以缩放
        final DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(heartRateLineChart);
        XAxis xAxis = heartRateLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        xAxis.setLabelCount(6, false);
        xAxis.setValueFormatter(formatter);
        xAxis.setDrawGridLines(false);
        xAxis.enableGridDashedLine(10, 10, 0);
        Legend l = heartRateLineChart.getLegend();
        l.setEnabled(false);

        heartRateBarChart = findView(R.id.mp_candlestickchart_heartrate);
        heartRateBarChart.setClipValuesToContent(false);
        heartRateBarChart.getDescription().setEnabled(false);
        heartRateBarChart.setPinchZoom(false);
        heartRateBarChart.setDrawGridBackground(false);
        heartRateBarChart.setScaleEnabled(false);//设置是否可以缩放

        final DateXAxisValueFormatter formatterBar = new DateXAxisValueFormatter(heartRateBarChart);
        XAxis xAxisBar = heartRateBarChart.getXAxis();
        xAxisBar.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisBar.setTextColor(getResources().getColor(R.color.alpha_6));
        xAxisBar.setLabelCount(6, false);
        xAxisBar.setValueFormatter(formatterBar);
        xAxisBar.enableGridDashedLine(10, 10, 0);

        // The candle chart uses only its left axis, starting at zero with about three labels; the
        // right axis is hidden.
        YAxis leftAxis = heartRateBarChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        leftAxis.setStartAtZero(true);
        heartRateBarChart.getAxisRight().setEnabled(false);

        Legend lBar = heartRateBarChart.getLegend();
        lBar.setEnabled(false);


    }

    @Override
    public void initData() {
        // Every per-unit date starts at the device's current time; getUserLocation later resets
        // them all to now in the fetched zone.
        Date todayDate = Calendar.getInstance().getTime();
        startDate = startDateY = startDateM = startDateW =startDateD=todayDate;

        // Without a careeId, the first load runs at once in the device time zone. With a careeId,
        // only a "BT1" device triggers a load here, by first fetching the person's time zone;
        // otherwise nothing loads until a tab or arrow is tapped.
        if (TextUtils.isEmpty(careeId)) {
            refreshDate();
        } else {

            if (!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
                if(careeId!=null){
                    getUserLocation();
                }else{
                    syncData();
                }
            }
        }
    }

    @Override
    public void initEvent() {
        // Only the line chart reports selections to onValueSelected, which does nothing but log
        // them.
        heartRateLineChart.setOnChartValueSelectedListener(this);
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_date_left || id == R.id.select_date_right) {
            selectDate(view.getId());
        } else if (id == R.id.tab_date_day || id == R.id.tab_date_week
                || id == R.id.tab_date_month || id == R.id.tab_date_year) {
            switchTab(view.getId());
        } else if (id == R.id.tv_date) {
            // The picker is offered only for the day and week units; month and year are reached
            // with the arrows alone. Its range runs from the fixed lower bound in the array (month
            // index 0) up to today in userTimeZone, and it opens on startDate.
            if (dateUnit == 0 || dateUnit == 1) {
                intent = DatePickerWindow.createIntent(context, new int[]{1971, 0, 1},
                        TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone)),
                        TimeUtil.getPickerDate(startDate));
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TO_DATE_PICKER && data != null) {
            // The picker result must hold at least year, zero-based month and day; a missing or
            // shorter list is ignored.
            ArrayList<Integer> d = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
            if (d == null || d.size() < 3) {
                return;
            }
            int[] dd = new int[d.size()];
            for (int i = 0; i < d.size(); i++) {
                dd[i] = d.get(i);
            }
            // The month index is shifted to 1-based and the day is parsed as midnight in
            // userTimeZone. For example, a list with month index 4 and day 9 yields "-5-9
            // 00:00:00" after the year.
            Date newDate = TimeUtil.str2Date2(dd[0] + "-" + (dd[1] + 1) + "-" + dd[2] + " 00:00:00",userTimeZone);
            // A date after now in userTimeZone is refused with a toast and leaves the current date
            // untouched.
            if (TimeUtil.isAfter(newDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                showShortToast(R.string.tips_date_max_around);
                return;
            }
            // Only the day and week units store the pick, matching the units for which onClick
            // opens the picker; in the week unit, refreshDate then snaps it to the week anchor.
            switch (dateUnit) {
                case 0:
                    startDateD=newDate;
                    startDate = newDate;
                    break;
                case 1:
                    startDateW=newDate;
                    startDate = newDate;
                    break;
            }
            refreshDate();
        }
    }

    @Override
    public void onHttpResponse(int action, String json, Exception e) {
    }

    @Override
    public void onDragBottom(boolean isBottom) {
    }

    /**
     * Returns false so long clicks are never consumed here.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + heartRateLineChart.getLowestVisibleX() + ", high: " + heartRateLineChart.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + heartRateLineChart.getXChartMin() + ", xMax: " + heartRateLineChart.getXChartMax() + ", yMin: " + heartRateLineChart.getYChartMin() + ", yMax: " + heartRateLineChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }


    /**
     * Resets all four tabs to unselected and shows the candle chart with its ring and line images;
     * the day branch then reverses that to show the line chart. Each branch restores its unit's
     * remembered date into startDate before refreshDate reloads.
     */
    private void switchTab(int itemId) {
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);
        llHRLine.setVisibility(View.GONE);
        llHRCandle.setVisibility(View.VISIBLE);
        ivLine1.setVisibility(View.VISIBLE);
        ivLine2.setVisibility(View.VISIBLE);
        ivRing1.setVisibility(View.VISIBLE);
        ivRing2.setVisibility(View.VISIBLE);
        if(itemId==R.id.tab_date_day){
            llHRLine.setVisibility(View.VISIBLE);
            llHRCandle.setVisibility(View.GONE);
            ivLine1.setVisibility(View.GONE);
            ivLine2.setVisibility(View.GONE);
            ivRing1.setVisibility(View.GONE);
            ivRing2.setVisibility(View.GONE);
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateD;
        }else if(itemId==R.id.tab_date_week){
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateW;
        }else if(itemId==R.id.tab_date_month){
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateM;
        }else if(itemId==R.id.tab_date_year){
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateY;
        }

        refreshDate();
    }

    private void selectDate(int id) {
        // The left arrow steps one unit back and the right arrow one unit forward: one day, seven
        // days, one month or one year.
        int val = id == R.id.select_date_left ? -1 : 1;

        Date date=null;
        switch (dateUnit) {
            case 0:
                date = TimeUtil.moveDateDay(startDate, val);
                startDateD = date;
                break;
            case 1:
                // The week unit moves seven days from startDate, which refreshDate has already
                // snapped to the week anchor.
                val = id == R.id.select_date_left ? -7 : 7;
                date = TimeUtil.moveDateDay(startDate, val);
                startDateW = date;
                break;
            case 2:
                date = TimeUtil.moveDateMonth(startDate, val);
                startDateM = date;
                break;
            case 3:
                date = TimeUtil.moveDateYear(startDate, val);
                startDateY = date;
                break;
        }
        // A forward step past now is dropped without reloading; refreshDate normally has the arrow
        // disabled already in that case.
        if (TimeUtil.isAfter(date, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }
        startDate = date;
        refreshDate();

    }





    private void refreshDate() {
        // getDateWeekDetail returns {year, month, day, weekday}. The month is 1-based, since it
        // indexes the short month names with month - 1. Each branch below sets the header text,
        // installs a fresh formatter and marker, sets the forward arrow from nextDate and then
        // starts the request.
        int[] dateDetail = TimeUtil.getDateWeekDetail(startDate);// {y, M, d, w}
        String month = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetail[1] - 1];
        String day = String.valueOf(dateDetail[2]);
        String year = String.valueOf(dateDetail[0]);

        switch (dateUnit) {
            case 0:
                //format xAxis Value
                final DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(heartRateLineChart);
                HeartMarkerView mv = new HeartMarkerView(this, formatter,heartRateLineChart);
                mv.setChartView(heartRateLineChart); // For bounds control
                heartRateLineChart.setMarker(mv); // Set the marker to the chart
                // di is the day distance from startDate to now in userTimeZone. A value of 0 or 1
                // gives the today or yesterday label, but only when careeId is null.
                int di = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
                selectdate = startDate;

                if (di == 0 && careeId == null) {
                    if(Utils.isZh(getActivity())){
                        dateStr = getString(R.string.today) + String.format(", %s/%s", month, day);
                    }else{
                        dateStr = getString(R.string.today) + String.format(", %s %s", month, day);
                    }
                } else if (di == 1 && careeId == null) {
                    if(Utils.isZh(getActivity())){
                        dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", month, day);
                    }else{
                        dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", month, day);
                    }
                } else {
                    // The weekday indexes DAY_OF_WEEK_NAMES with week - 1, so it runs from 1 to 7.
                    // In the Chinese layout, only weekday value 2 gets a fixed prefix before
                    // month/day; other days show month/day alone.
                    int week = dateDetail[3];
                    if(Utils.isZh(getActivity())){
                        if(week==2){
                            dateStr = String.format("%s %s/%s", "\u5468\u4e00", month, day);
                        }else{
                            dateStr = String.format("%s/%s", month, day);
                        }
                    }else{
                        dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[week - 1], month, day);
                    }
                }
                // If the next day is already after now, the forward arrow shows its inactive image
                // and stops taking clicks.
                nextDate = TimeUtil.moveDateDay(startDate, 1);
                if (TimeUtil.isAfter(nextDate,TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
                // Every unit ends by choosing the request path from the device name, so each
                // refresh reloads data.
                if (!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")){
                    syncData();
                }else{
                    SyncFitBitData();
                }
                break;

            case 1:

                //format xAxis Value
                final WeekXAxisValueFormatter formatterBarWeek = new WeekXAxisValueFormatter(heartRateBarChart);
                XAxis xAxisBarWeek = heartRateBarChart.getXAxis();
                // Seven candle slots at x 0 to 6 each get half a slot of margin, so the axis runs
                // from -0.5 to 6.5.
                xAxisBarWeek.setAxisMinimum(-0.5f);
                xAxisBarWeek.setAxisMaximum(6.5f);
                xAxisBarWeek.setValueFormatter(formatterBarWeek);
                HeartRateBarMarkerView mvbw = new HeartRateBarMarkerView(this, formatterBarWeek);
                mvbw.setChartView(heartRateBarChart); // For bounds control
                heartRateBarChart.setMarker(mvbw); // Set the marker to the chart

                // startDate is replaced by the week anchor, so the stats request and the day
                // offsets in UpdateUI count from it rather than from the tapped day.
                Date weekStart = TimeUtil.getLastSunday(startDate);
                Date weekEnd = TimeUtil.moveDateDay(weekStart, 6);
                startDate = weekStart;

                int[] dateDetailWS = TimeUtil.getDateWeekDetail(weekStart);
                int[] dateDetailWE = TimeUtil.getDateWeekDetail(weekEnd);
                String monthWS = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailWS[1] - 1];
                String dayWS = String.valueOf(dateDetailWS[2]);
                if(Utils.isZh(getActivity())){
                    // 是否是本星期
                    boolean is_thisworkweek=TimeUtil.getWeek(weekStart) == TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                    if(is_thisworkweek){
                        dateStr = String.format("\u672c\u5468\uff0c%s/%s - %s/%s", monthWS, dayWS,TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailWE[1] - 1],dateDetailWE[2]);
                    }else{
                        dateStr = String.format("%s/%s - %s/%s", monthWS, dayWS,TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailWE[1] - 1],dateDetailWE[2]);
                    }
                }else{
                    dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailWS[1] - 1]+" "+dateDetailWS[2]+" - "+TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailWE[1] - 1]+" "+dateDetailWE[2];
                }
                // The forward arrow is disabled when the next week's anchor lies after now.
                nextDate = TimeUtil.moveDateDay(startDate, 7);
                if (TimeUtil.isAfter(nextDate,TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
                if (!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
                    syncData();
                }else{
                    SyncFitBitData();
                }

                break;
            case 2:
                //format xAxis Value
                final DayXAxisValueFormatter formatterBar = new DayXAxisValueFormatter(heartRateBarChart);
                XAxis xAxisBar = heartRateBarChart.getXAxis();
                xAxisBar.setLabelCount(6, false);
                // The axis fits one slot per day of the month; for a 31-day month it spans -0.5 to
                // 30.5. The Float and String round trip yields the same float.
                int num = TimeUtil.getDaysOfMonth(startDate);
                xAxisBar.setAxisMinimum(-0.5f);
                xAxisBar.setAxisMaximum(Float.valueOf(String.valueOf(num-0.5f)));
                HeartRateBarMarkerView mvbm = new HeartRateBarMarkerView(this, formatterBar);
                mvbm.setChartView(heartRateBarChart); // For bounds control
                heartRateBarChart.setMarker(mvbm); // Set the marker to the chart
                xAxisBar.setValueFormatter(formatterBar);

                if(Utils.isZh(getActivity())){
                    // The current-month prefix depends only on the month number matching now's
                    // month, not on the year.
                    if(TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone)) == dateDetail[1]){
                        dateStr = String.format("\u672c\u6708\uff0c%s", month);
                    }else{
                        dateStr = month;
                    }
                }else{
                    dateStr = month;
                }
                // Builds the first of the month as year-MM-01, zero-padding months below 10 (month
                // 3 becomes 03). The forward arrow is then disabled when the following month
                // starts after now.
                String monthD = TimeUtil.getYear(startDate)+"-"+((TimeUtil.getMonth(startDate) < 10 ? "0" : "") + TimeUtil.getMonth(startDate))+"-01";
                try {
                    nextDate = TimeUtil.moveDateMonth(TimeUtil.parseDate(monthD), 1);
                    if (TimeUtil.isAfter(nextDate,TimeUtil.getDateFromTimezone(userTimeZone))) {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                        selectDateRight.setEnabled(false);
                    } else {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                        selectDateRight.setEnabled(true);
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                if (!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
                    syncData();
                }else{
                    SyncFitBitData();
                }
                break;
            case 3:

                //format xAxis Value
                final YearXAxisValueFormatter formatterBarYear = new YearXAxisValueFormatter(heartRateBarChart);
                XAxis xAxisBarYear = heartRateBarChart.getXAxis();

                xAxisBarYear.setLabelCount(6, false);
                xAxisBarYear.setAxisMinimum(-0.5f);
                // Twelve monthly slots at x 0 to 11, so the axis runs from -0.5 to 11.5.
                xAxisBarYear.setAxisMaximum(11.5f);
                xAxisBarYear.setValueFormatter(formatterBarYear);
                HeartRateBarMarkerView mvby = new HeartRateBarMarkerView(this, formatterBarYear);
                mvby.setChartView(heartRateBarChart); // For bounds control
                heartRateBarChart.setMarker(mvby); // Set the marker to the chart
                dateStr = year;

                try {
                    String yearStart = TimeUtil.getYear(startDate)+"-01-01";
                    // Forward stays enabled only while the first day of the next year is not after
                    // now, so within the current year the arrow is off.
                    nextDate = TimeUtil.moveDateYear(TimeUtil.parseDate(yearStart), 1);
                    if (TimeUtil.isAfter(nextDate,TimeUtil.getDateFromTimezone(userTimeZone))) {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                        selectDateRight.setEnabled(false);
                    } else {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                        selectDateRight.setEnabled(true);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
                    syncData();
                }else{
                    SyncFitBitData();
                }
                break;
        }
    }

    /**
     * Shared point list for the line chart; it is emptied before each fill so the previous day's
     * points do not remain.
     */
    ArrayList<Entry> values = new ArrayList<>();
    /**
     * Renders one day as a line chart, with x as minutes since midnight in userTimeZone and y as
     * the reading, and fills the four figures from poHeartInfo. A null poHeartInfo leaves an empty
     * hour-scaled axis and dashes.
     */
    private void setData(PoHeartInfo poHeartInfo) {

        tvDate.setText(dateStr);

        //left yaxis
        YAxis leftAxis = heartRateLineChart.getAxisLeft();
        leftAxis.setLabelCount(4, false);
        leftAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        leftAxis.setStartAtZero(true);
        // setStartAtZero sets a minimum of zero, but the explicit minimum of 40 that follows is
        // the one kept, fixing the range at 40 to 180.
        leftAxis.setAxisMinimum(40f);
        leftAxis.setAxisMaximum(180f);

        // With readings, the x axis spans the 1440 minutes of a day, with a dashed grey line at
        // each hour from 60 to 1440.
        if (poHeartInfo != null && poHeartInfo.getPoHeartData().size() > 0) {
            TestXAxisvalueFormater xmf = new TestXAxisvalueFormater();
            XAxis xAxis = heartRateLineChart.getXAxis();
            xAxis.setLabelCount(1440, false);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(1440f);
            xAxis.removeAllLimitLines();
                for (int i = 1; i < 25; i++) {
                    LimitLine line = new LimitLine(i * 60, "");
                    line.setLineColor(Color.parseColor("#c6c6c6"));
                    line.enableDashedLine(10f, 8f, 0f);
                    xAxis.addLimitLine(line);
                }
            xAxis.setValueFormatter(xmf);
            // The zoom with scale 0 is clamped back to the unzoomed view, and the second call
            // zooms six times horizontally, leaving 1440 / 6 = 240 minutes visible.
            heartRateLineChart.zoom(0f, 1, 0.0f, 0.0f);
            heartRateLineChart.zoom(6, 1, 0.0f, 0.0f);

            // For today only, the view scrolls to the hour of the last reading. With that hour at
            // 14, fpos is 840 and the window starts at 720 minutes; at hour 4 or earlier, fpos is
            // at most 240 and the view stays at midnight.
            int di = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            if (di == 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZone));
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if(poHeartInfo!=null){
                    calendar.setTimeInMillis(((Heart.HeartRateEnumBean) poHeartInfo.getPoHeartData().get(poHeartInfo.getPoHeartData().size() - 1)).getTimestamp());
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                }

                float fpos = hour * 60;
                if (fpos > 240) {
                    heartRateLineChart.moveViewToX(fpos-120f);
                }
            }
        } else {

            // Without readings, the axis reverts to a 0 to 24 range with the date formatter, the
            // hourly lines are removed and the zoom is reset.
            DateXAxisValueFormatter format = new DateXAxisValueFormatter(heartRateLineChart);
            XAxis xAxis = heartRateLineChart.getXAxis();
            xAxis.removeAllLimitLines();
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(24f);
            xAxis.setValueFormatter(format);
            heartRateLineChart.zoom(0f, 1, 0.0f, 0.0f);
        }
        heartRateLineChart.getAxisRight().setEnabled(false);

        values.removeAll(values);

        if (poHeartInfo != null && poHeartInfo.getPoHeartData() != null) {
            heartRateLineChart.setTag(poHeartInfo);
            // Each timestamp is formatted as yyyy-MM-dd HH:mm in userTimeZone, and hour and minute
            // are cut from fixed positions; 14:35 gives x = 14 * 60 + 35 = 875.
            for (int i = 0; i < poHeartInfo.getPoHeartData().size(); i++) {
                Heart.HeartRateEnumBean indication = (Heart.HeartRateEnumBean) poHeartInfo.getPoHeartData().get(i);
                String dateT = TimeUtil.timeStamp2Date2(String.valueOf(indication.getTimestamp()),"yyyy-MM-dd HH:mm",userTimeZone);
                String dateStr2 = dateT.substring(11, 13);
                String dateStr3 = dateT.substring(14, 16);
                int hour = Integer.parseInt(dateStr2);
                int minute = Integer.parseInt(dateStr3);
                int time = hour * 60 + minute;
                values.add(new Entry(time, (float) indication.getDetails()));
            }
            // Each figure shows as a number only when positive; zero or a negative value shows a
            // dash.
            if(poHeartInfo.getPoHeartDayAvg()>0){
                heartRateAvgDay.setText(String.valueOf(poHeartInfo.getPoHeartDayAvg()));
            }else{
                heartRateAvgDay.setText("-");
            }
            if(poHeartInfo.getPoHeartSleepAvg()>0){
                heartRateAvgSleep.setText(String.valueOf(poHeartInfo.getPoHeartSleepAvg()));
            }else{
                heartRateAvgSleep.setText("-");
            }
            if(poHeartInfo.getPoHeartDayMax()>0){

                heartRateMaxDay.setText(String.valueOf(poHeartInfo.getPoHeartDayMax()));
            }else{
                heartRateMaxDay.setText("-");
            }
            if(poHeartInfo.getPoHeartDayMin()>0){
                heartRateMinDay.setText(String.valueOf(poHeartInfo.getPoHeartDayMin()));
            }else{
                heartRateMinDay.setText("-");
            }

        }else{
            heartRateAvgDay.setText("-");
            heartRateAvgSleep.setText("-");
            heartRateMaxDay.setText("-");
            heartRateMinDay.setText("-");
        }
        LineDataSet set1;
        // After the first render, the single data set is updated in place, and both the data and
        // the chart are notified so axis ranges are recomputed before the redraw.
        if (heartRateLineChart.getData() != null &&
                heartRateLineChart.getData().getDataSetCount() > 0) {
            LogUtil.getInstance().d("values = "+ values);
            set1 = (LineDataSet) heartRateLineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            heartRateLineChart.getData().notifyDataChanged();
            heartRateLineChart.notifyDataSetChanged();
            heartRateLineChart.invalidate();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, "Heart rate line chart");
            set1.setDrawIcons(false);
            set1.setColors(new int[]{R.color.chart_line_stroke_orange},context);
            set1.setDrawFilled(true);
            set1.setLineWidth(3f);
            set1.setDrawCircles(false);
            set1.setCircleColor(ContextCompat.getColor(context, R.color.chart_line_stroke_orange));
            // The fill reaches down to the left axis minimum, 40 here, rather than to zero, so the
            // area sits on the bottom of the visible range.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return heartRateLineChart.getAxisLeft().getAxisMinimum();
                }
            });
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.linechart_fill_orange);
                set1.setFillDrawable(drawable);
            } else {
                // Versions below 18 get a plain translucent fill colour instead of the drawable.
                set1.setFillColor(Color.parseColor("#4AFF9B9B"));
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            for (ILineDataSet lds : dataSets) {
                LineDataSet tlds = (LineDataSet) lds;
                // Flips the data set's value-label flag from its default.
                tlds.setDrawValues(!tlds.isDrawValuesEnabled());
            }

            LineData data = new LineData(dataSets);
            data.setValueTextSize(10f);
            heartRateLineChart.setData(data);
            heartRateLineChart.notifyDataSetChanged();
            heartRateLineChart.invalidate();
        }
    }


    /**
     * Shared candle list; it is emptied on each call so the previous period's candles do not
     * remain.
     */
    ArrayList<CandleEntry> valuesBar = new ArrayList<>();
    /**
     * Renders a week, month or year as candles, one per slot index. The wick ends are the slot's
     * maximum and minimum, and open and close carry its daily and sleep averages. Null slots add
     * no candle and leave a gap. The figures are the highest maximum, the lowest minimum, and the
     * means of the positive daily and sleep averages.
     */
    private void setDataMutil(List<Heart> heartRateList) {

        tvDate.setText(dateStr);

        valuesBar.removeAll(valuesBar);
        // 9999 marks that no minimum has been seen; the minimum figure is shown only when strictly
        // between 0 and 9999.
        float maxvalue = 0, minvalue = 9999;
        float avgvalue = 0f, sleepavgvalue = 0f;
        if(heartRateList!=null){
                //求平均值
                int avgcount = 0;
                int avgsleepcount =0;
                float sumavgvalue=0;
                float sumsleepvg=0;
                for (int i = 0;i < heartRateList.size(); i++) {
                    Heart indication = heartRateList.get(i);
                    if(indication!=null){
                        float max_value = (float) indication.getHeart_rate().getMax();
                        float min_value = (float) indication.getHeart_rate().getMin();
                        float avg_value = (float) indication.getHeart_rate().getAvg();
                        float sleep_value = (float) indication.getSleep_heart_rate().getAvg();
                        valuesBar.add(new CandleEntry(i, max_value, min_value, avg_value, sleep_value));
                        if (maxvalue < max_value) maxvalue = max_value;
                        if (minvalue > min_value) minvalue = min_value;
                        if (avg_value > 0) {
                            avgcount += 1;
                            sumavgvalue += avg_value;
                        }
                        if (sleep_value > 0){
                            avgsleepcount+=1;
                            sumsleepvg+=sleep_value;
                        }

                    }
                }
                // With no positive average, this divides 0 by 0 and gives NaN, which fails every >
                // 0 test below, so a dash shows and no limit line is added. Example: averages 70,
                // 0 and 80 count twice and give (70 + 80) / 2 = 75.
                avgvalue = sumavgvalue/avgcount;
                sleepavgvalue = sumsleepvg/avgsleepcount;
        }
        // An empty or all-null list gets one zero candle at x = -10, left of every axis minimum,
        // so the chart keeps an entry yet draws nothing in view.
        if(valuesBar.size()==0){
            valuesBar.add(new CandleEntry(-10, 0f, 0f, 0f,0f));
        }

        if(avgvalue>0){
            heartRateAvgDay.setText(String.valueOf((int) avgvalue));
        }else{
            heartRateAvgDay.setText("-");
        }
        if(sleepavgvalue>0){
            heartRateAvgSleep.setText(String.valueOf((int) sleepavgvalue));
        }else{
            heartRateAvgSleep.setText("-");
        }
        if(maxvalue>0){
            heartRateMaxDay.setText(String.valueOf((int) maxvalue));
        }else{
            heartRateMaxDay.setText("-");
        }
        if(minvalue>0&&minvalue<9999){
            heartRateMinDay.setText(String.valueOf((int) minvalue));
        }else{
            heartRateMinDay.setText("-");
        }
        YAxis leftAxis = heartRateBarChart.getAxisLeft();
        // Old limit lines are cleared first, before the average and sleep lines are added.
        leftAxis.removeAllLimitLines();
        // The green dashed line marks the daily average and the second colour marks the sleep
        // average, each only when positive.
        if(avgvalue>0){
            LimitLine ll = new LimitLine(avgvalue, "");
            ll.setLineWidth(1f);
            ll.enableDashedLine(10f, 10f, 0f);
            ll.setLineColor(Color.parseColor("#FF04D874"));
            leftAxis.addLimitLine(ll);
        }
        if(sleepavgvalue>0){
            LimitLine sleepll = new LimitLine(sleepavgvalue, "");
            sleepll.setLineWidth(1f);
            sleepll.enableDashedLine(10f, 10f, 0f);
            sleepll.setLineColor(Color.parseColor("#FF6D70BD"));
            leftAxis.addLimitLine(sleepll);
        }

        CandleDataSet set1;
        // As in setData, renders after the first update the one data set in place and notify data
        // and chart before redrawing.
        if (heartRateBarChart.getData() != null &&
                heartRateBarChart.getData().getDataSetCount() > 0) {
            set1 = (CandleDataSet) heartRateBarChart.getData().getDataSetByIndex(0);
            set1.setValues(valuesBar);
            heartRateBarChart.getData().notifyDataChanged();
            heartRateBarChart.notifyDataSetChanged();
            heartRateBarChart.invalidate();
        } else {
            // create a dataset and give it a type
            set1 = new CandleDataSet(valuesBar, "Heart rate bar");
            set1.setShadowColor(Color.DKGRAY);
            set1.setShadowWidth(0.7f);
            // Five colour resources are resolved through the context and cycled across the candles
            // by index.
            set1.setColors(new int[]{R.color.chart_candle_stroke_red, R.color.chart_candle_stroke_green,
                    R.color.chart_candle_stroke_blue, R.color.chart_candle_start, R.color.chart_candle_end},context);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawIcons(false);

            set1.setBarSpace(0.3f);
            // Candles are drawn without bodies, so each slot shows as its wick from minimum to
            // maximum.
            set1.setShowCandleBar(false);


            ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            for (ICandleDataSet lds : dataSets) {
                CandleDataSet tlds = (CandleDataSet) lds;
                tlds.setDrawValues(!tlds.isDrawValuesEnabled());
            }
            CandleData data = new CandleData(dataSets);
            data.setValueTextSize(10f);
            heartRateBarChart.setData(data);
            heartRateBarChart.notifyDataSetChanged();
            heartRateBarChart.invalidate();
        }

    }


    /**
     * Looks up the person's time zone before the first load. The body is parsed as a list of
     * UserTimezone, and the last non-empty time_zone wins; then every date field is reset to now
     * in that zone so later tab switches also use it, and refreshDate starts the normal load.
     */
    private void getUserLocation() {
        String url = "https://healthapi.example/v1//HAPI/users/{{user_uuid}}";
        // initData calls this only with a careeId, so the relative users/careeId path is used; the
        // other branches apply only when careeId is null.
        if(careeId!=null){
            url = "users/"+careeId;
        }else{
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "users/"+ApplicationController.getInstance().getCurrentUserId();
            }
        }
        showLoading();
        Map<String, Object> params = new HashMap<>();
        RequestUtils.get(getActivity(), url, params, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String json) {

                List<UserTimezone> datal = JSON.parseArray(json, UserTimezone.class);
                if (datal != null) {
                    for (int k = 0; k < datal.size(); k++) {
                        if(!TextUtils.isEmpty(datal.get(k).getTime_zone())){
                            userTimeZone = datal.get(k).getTime_zone();
                        }
                    }
                }
                startDate =  startDateD =startDateW = startDateM = startDateY =TimeUtil.getDateFromTimezone(userTimeZone);
                refreshDate();

            }

            // On failure, the device time zone and the dates from initData stay, and the load
            // still runs.
            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                refreshDate();
            }

        });
    }

    /**
     * Asks the server to sync the current period, sending start and end as yyyy-MM-dd strings, and
     * chains to syncData on success. The loading indicator stays up across the chain until
     * syncData's callback hides it.
     */
    private void SyncFitBitData(){

        String url = "https://healthapi.example/v1//users/{user_uuid}/streams/sync";
        if(careeId!=null){
            url = "https://healthapi.example/v1//users/"+careeId+"/streams/sync";
        }else{
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "https://healthapi.example/v1//users/"+ApplicationController.getInstance().getCurrentUserId()+"/streams/sync";
            }
        }
        Map<String, Object> params = new HashMap<>();

        String strstart ="";
        String strend ="";
        // Day sends the same date twice. Week adds six days to the anchor: anchor seconds × 1000 +
        // 518,400,000 ms. Month and year send first and last days taken from startDateM and
        // startDateY.
        if (dateUnit == 0) {    //day
            strstart = TimeUtil.getTimeByForMat(startDate);
            strend =TimeUtil.getTimeByForMat( startDate);
        } else if (dateUnit == 1) { //week
            strstart =TimeUtil.getTimeByForMat(startDate);
            strend =TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L+(6*24*60*60*1000L)),"yyyy-MM-dd");
        } else if (dateUnit == 2) { //month
            Date monDate = TimeUtil.getminDateofMonth(startDateM);
            strstart = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(monDate, TimeZone.getTimeZone(userTimeZone))*1000L),"yyyy-MM-dd");
            Date monDateD = TimeUtil.getlastDateofMonth(monDate);
            strend =TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(monDateD, TimeZone.getTimeZone(userTimeZone))*1000L),"yyyy-MM-dd");
        } else {    //year
            strstart =TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L),"yyyy-MM-dd");
            strend =TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L),"yyyy-MM-dd");
        }
        params.put("start", strstart);
        params.put("end", strend);
        LogUtil.getInstance().d("date:  "+strstart+" - "+strend);
        showLoading();
        RequestUtils.post(this, url, params, 1, new MyObserver<String>() {
            @Override
            public void onSuccess(String json) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(json);
                // Only a body containing the successMessage key counts as success; anything else
                // shows a failure toast and hides the loader.
                if (jsonObject.containsKey("successMessage")) {
                    syncData();
                }else {
                    showShortToast(R.string.request_failed);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code,msg);
            }

        });

    }

    /**
     * Fetches heart-rate stats for the current period as epoch milliseconds grouped by day, week,
     * month or year. It hands the body to UpdateUI with a request code that selects the bucketing:
     * 83 for day, 84 for week, 85 for month and 86 for year.
     */
    private void syncData(){


        String url = "https://healthapi.example/v1//users/{user_uuid}/heart-rate/stats";
        if(careeId!=null){
            url = "https://healthapi.example/v1//users/"+careeId+"/heart-rate/stats";
        }else{
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "https://healthapi.example/v1//users/"+ApplicationController.getInstance().getCurrentUserId()+"/heart-rate/stats";
            }
        }

        Map<String, Object> params = new HashMap<>();
        BigInteger start = null,end= null;
        String groupby = "";
        // Assigned exactly once in each branch, so the anonymous callback can capture it as final.
        final int requestedcode;
        if (dateUnit == 0) {    //day
            start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L);
            // getoftime is multiplied by 1000, so it yields seconds. The end is one second short
            // of a full day: start + 86,400,000 - 1,000 = start + 86,399,000 ms.
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L+((24*60*60*1000L)-1000L));
            LogUtil.getInstance().d("日："+TimeUtil.timeStamp2Date2(start+"","yyyy-MM-dd HH:mm:ss",userTimeZone)+TimeUtil.timeStamp2Date2(end+"","yyyy-MM-dd HH:mm:ss",userTimeZone));
            groupby = "day";
            requestedcode = 83;

        } else if (dateUnit == 1) { //week
            start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L);
            // The week runs seven days from the anchor set by refreshDate, ending at start +
            // 604,799,000 ms.
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L+((7*24*60*60*1000L)-1000L));
            groupby = "week";
            requestedcode = 84;
        } else if (dateUnit == 2) { //month
            // Month and year take their range from the remembered month and year dates, ending one
            // second before the day after the last day.
            Date monDate = TimeUtil.getminDateofMonth(startDateM);
            Date monDateD = TimeUtil.getlastDateofMonth(monDate);
            start = BigInteger.valueOf(TimeUtil.getoftime(monDate, TimeZone.getTimeZone(userTimeZone))*1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(monDateD, TimeZone.getTimeZone(userTimeZone))*1000L+((24*60*60*1000L)-1000L));
            groupby = "month";
            requestedcode = 85;
        } else {    //year
            start = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L+((24*60*60*1000L)-1000L));
            groupby = "year";
            requestedcode = 86;
        }
        params.put("start", start);
        params.put("end", end);
        params.put("groupby", groupby);
        LogUtil.getInstance().d("url:"+url);
        LogUtil.getInstance().d("日期: " + start+" - "+end);
        showLoading();
        RequestUtils.get(this, url, params, 1, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String json) {
                hideLoading();
                UpdateUI(json,requestedcode);
            }

            @Override
            public void onFailure(Throwable e, String code, String msg) {
                hideLoading();
                RequireLogin(code,msg);
            }
        });
    }

    /**
     * Parses the body as a list of Heart records. For the summary units, it places each record
     * into a fixed list of null slots that setDataMutil turns into candles; for the day unit, it
     * builds a PoHeartInfo for setData. A null parse result goes down the null rendering path,
     * which shows dashes.
     */
    public void UpdateUI(String json,int requestedcode) {

        List<Heart> list = JSON.parseArray(json, Heart.class);
        if (requestedcode == 84) {
            if (list != null) {

                //列表对象中有时间值，只要找到时间值在获取日期的那天，赋值

                List<Heart> listu = new ArrayList<>(7);
                for (int i = 0; i < 7; i++) {
                    listu.add(i,null);
                }
                for (int j = 0; j < list.size(); j++) {
                    Heart heartModel = list.get(j);
                    int ds = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(heartModel.getTimestamp(), userTimeZone));
                    if (ds >= 0 && ds<7) {
                        listu.set(ds,heartModel);
                    }
                }

                setDataMutil(listu);
            } else {
                setDataMutil(null);
            }
        }else if (requestedcode == 85) {
            if (list != null) {

                // One slot per day of the month; date[2] is the day of month, so day 1 lands in
                // slot 0 and days beyond the month length are dropped.
                List<Heart> listu = new ArrayList<>(TimeUtil.getDaysOfMonth(startDate));
                for (int i = 0; i < TimeUtil.getDaysOfMonth(startDate); i++) {
                    listu.add(i,null);
                }
                for (int j = 0; j < list.size(); j++) {
                    Heart heartModel = list.get(j);
                    int[] date = TimeUtil.getDateDetail(TimeUtil.TimestampToData(heartModel.getTimestamp(), userTimeZone),userTimeZone);
                    int y = date[2];
                    if(y-1 >=0&&y-1<TimeUtil.getDaysOfMonth(startDate)){
                        listu.set(y-1,heartModel);
                    }
                }

                setDataMutil(listu);
            } else {
                setDataMutil(null);
            }
        }else if (requestedcode == 86) {
            if (list != null) {
                // Twelve slots indexed by date[1] - 1, so month 1 lands in slot 0; a later record
                // for the same month replaces an earlier one.
                List<Heart> listu = new ArrayList<>(12);
                for (int i = 0; i < 12; i++) {
                    listu.add(i,null);
                }
                for (int j = 0; j < list.size(); j++) {
                    Heart heartModel = list.get(j);
                    int[] date = TimeUtil.getDateDetail(TimeUtil.TimestampToData(heartModel.getTimestamp(), userTimeZone),userTimeZone);
                    int y = date[1];
                    if(y-1 >=0&&y-1<12){
                        listu.set(y-1,heartModel);
                    }
                }
                setDataMutil(listu);
            } else {
                setDataMutil(null);
            }
        }else if(requestedcode == 83){
            if (list != null) {
                // An empty list renders the empty day view with dashes and the 0 to 24 axis.
                if(list.size()==0){
                    setData(null);
                    return;
                }
                // The first record supplies the summary figures; each zero value is skipped rather
                // than copied into poHeartInfo.
                Heart model = list.get(0);
                LogUtil.getInstance().d(model.toString());
                PoHeartInfo poHeartInfo = new PoHeartInfo();
                List<Heart.HeartRateEnumBean> indicationList = new ArrayList<>();
                // With two or more records, the reading series is first taken from the last
                // record; the first record's own heart_rate_enum replaces it below whenever that
                // list is not null.
                if(list.size()>=2){
                    for(int k=0;k<list.get(list.size()-1).getHeart_rate_enum().size();k++){
                        indicationList.add(list.get(list.size()-1).getHeart_rate_enum().get(k));
                    }
                }
                poHeartInfo.setPoHeartData(indicationList);
                if (model.getSleep_heart_rate().getMin() != 0.0) {
                    poHeartInfo.setPoHeartSleepMin((int)model.getSleep_heart_rate().getMin());
                }
                if (model.getSleep_heart_rate().getMax() != 0.0) {
                    poHeartInfo.setPoHeartSleepMax((int) model.getSleep_heart_rate().getMax());
                }
                if (model.getSleep_heart_rate().getAvg() != 0.0) {
                    poHeartInfo.setPoHeartSleepAvg((int)model.getSleep_heart_rate().getAvg());
                }
                if (model.getLocal_datetime()!=null) {
                    poHeartInfo.setPoHeartDate(model.getLocal_datetime());
                }
                if (model.getHeart_rate().getMax() != 0.0) {
                    poHeartInfo.setPoHeartDayMax((int)model.getHeart_rate().getMax());
                }
                if (model.getHeart_rate().getMin() != 0.0) {
                    poHeartInfo.setPoHeartDayMin((int)model.getHeart_rate().getMin());
                }
                if (model.getHeart_rate_enum()!=null) {
                    poHeartInfo.setPoHeartData(model.getHeart_rate_enum());
                }
                if (model.getHeart_rate().getAvg() != 0.0) {
                    poHeartInfo.setPoHeartDayAvg((int)model.getHeart_rate().getAvg());
                }
                setData(poHeartInfo);
            } else {
                setData(null);
            }
        }

    }
}
