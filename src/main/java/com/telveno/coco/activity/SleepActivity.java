/*
 * Shows sleep for a chosen day, week, month or year. It shows the signed-in user's data, or
 * another user's data when a careeId is passed in, and reads every timestamp in userTimeZone. The
 * tabs and arrows change dateUnit and the per-tab dates. refreshDate then rebuilds the date label,
 * axis range and right-arrow state and starts a request chain. In the day view a BT1 device
 * fetches heart rate and then sleep, and in the other views it fetches sleep directly. Other
 * devices first post a stream sync whose success leads into the same heart-rate-then-sleep chain.
 * Every sleep response ends in UpdateUI, whose day branch feeds setData for the night line chart
 * and whose other branches feed setMutiData for the bar chart. The callbacks share the activity's
 * fields, so dateUnit, startDate and poHeartInfoPer must still hold the values set when the chain
 * began.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.formatter.DateXAxisValueFormatter;
import com.telveno.coco.formatter.DayXAxisValueFormatter;
import com.telveno.coco.formatter.SleepXAxisValueFormatter;
import com.telveno.coco.formatter.WeekXAxisValueFormatter;
import com.telveno.coco.formatter.YearXAxisValueFormatter;
import com.telveno.coco.model.GoalsModel;
import com.telveno.coco.model.Heart;
import com.telveno.coco.model.SleepModel;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.SleepMarkerView;
import com.telveno.coco.view.XYMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.SleepData;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

/**
 * Of the implemented callbacks, only clicks and chart selection are wired in initEvent.
 * onLongClick returns false, so a long press is not consumed, and onDragBottom has an empty body.
 */
public class SleepActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnChartValueSelectedListener {

    /**
     * Request code for the date picker started from onClick; onActivityResult acts only on results
     * that carry this code together with RESULT_OK.
     */
    private static final int REQUEST_TO_DATE_PICKER = 10;

    private BarChart sleepBarChart;
    private LineChart sleepLineChart;

    private final RectF onValueSelectedRectF = new RectF();
    /**
     * Written only by switchTab and starting at 0, so the first load shows a single night.
     * refreshDate, selectDate, SyncFitBitData and syncData each branch on it, and any value other
     * than 0, 1 or 2 takes their year path.
     */
    private int dateUnit = 0; // 0-day 1-week 2-month 3-year
    private TextView tvDate, tabDateDay, tabDateWeek,
            tabDateMonth, tabDateYear, tvStart, tvEnd, tvTotal,
            tvLightPercent, tvLightTime, tvRestfulPercent, tvRestfulTime,
            tvActivePercent, tvActiveTime, tvAverageTime, tvStayUpTime, tvGoalTimes;
    private View sleepTimeInfoView;
    private ImageView selectDateLeft, selectDateRight;
    /**
     * The date being shown. Besides tab switches and arrow moves, refreshDate replaces it with
     * TimeUtil.getLastSunday in week view and syncData resets it from startDateM or startDateY.
     * UpdateUI counts its per-night indexes from this value, so it must not change between a
     * request and its response.
     */
    private Date startDate;
    private ScrollView svDay, svMulti;
    /**
     * Label text built by refreshDate; setData and setMutiData write it back to tvDate without the
     * time-zone suffix that refreshDate may append.
     */
    private String dateStr = "";
    private String timeZone = "";
    private String  deviceName;
    /**
     * Loaded in onCreate from CacheManager under "GOAL" plus the user id and read by
     * overSleepGoal. A null model or a goal that is not positive falls back to seven hours.
     */
    private GoalsModel goalsModel = null;
    /**
     * Zone ID used for every timestamp-to-date conversion and for the not-after-now checks. It
     * starts as the device zone, and getUserLocation may replace it with the zone stored on the
     * viewed user's record.
     */
    private String userTimeZone = TimeZone.getDefault().getID();

    /**
     * Omits the careerId extra, so getStringExtra returns null in onCreate and the screen loads
     * the signed-in user's data. The device extra chooses between the BT1 request chain and the
     * stream-sync chain.
     */
    public static Intent createIntent(Context context,String deviceName) {
        return new Intent(context, SleepActivity.class).putExtra("device",deviceName);
    }

    /**
     * Also stores careerId under the key from getPageCareeId, which onCreate reads back with the
     * same key to show that user's data instead of the signed-in user's.
     */
    public static Intent createIntent(Context context, String careerId,String deviceName) {
        return new Intent(context, SleepActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careerId).putExtra("device",deviceName);
    }

    /**
     * Reads the extras and the cached goals before calling initView, initData and initEvent. The
     * order matters because initData may already call refreshDate, which writes to the views that
     * initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        deviceName = getIntent().getStringExtra("device");
        LogUtil.getInstance().d("deviceName = "+deviceName);
        // The goal cache key follows whose data is shown: the signed-in user without a careeId,
        // the careeId user otherwise.
        if (careeId == null) {
            goalsModel = CacheManager.getInstance().get(GoalsModel.class, "GOAL" + ApplicationController.getInstance().getCurrentUserId());
        } else {
            goalsModel = CacheManager.getInstance().get(GoalsModel.class, "GOAL" + careeId);
        }
        initView();
        initData();
        initEvent();
    }

    /**
     * Finds every view and configures both charts once; the bar chart's per-tab x range, formatter
     * and marker are set later, on each refreshDate.
     */
    @Override
    public void initView() {
        tabDateDay = findView(R.id.tab_date_day);
        tabDateWeek = findView(R.id.tab_date_week);
        tabDateMonth = findView(R.id.tab_date_month);
        tabDateYear = findView(R.id.tab_date_year);
        sleepTimeInfoView = findView(R.id.sleep_info);
        tvStart = findView(R.id.tv_start);
        tvEnd = findView(R.id.tv_end);
        tvTotal = findView(R.id.tv_total);
        selectDateLeft = findView(R.id.select_date_left);
        selectDateRight = findView(R.id.select_date_right);
        tvDate = findView(R.id.tv_date);
        svDay = findView(R.id.sv_body);
        svMulti = findView(R.id.sv_body2);
        tvLightPercent = findView(R.id.tv_sleep_light_percent);
        tvLightTime = findView(R.id.tv_sleep_light_time);
        tvRestfulPercent = findView(R.id.tv_sleep_restful_percent);
        tvRestfulTime = findView(R.id.tv_sleep_restful_time);
        tvActivePercent = findView(R.id.tv_sleep_active_percent);
        tvActiveTime = findView(R.id.tv_sleep_active_time);
        tvAverageTime = findView(R.id.tv_sleep_average_time);
        tvStayUpTime = findView(R.id.tv_sleep_stayup_time);
        tvGoalTimes = findView(R.id.tv_sleep_goal_times);


        sleepLineChart = findView(R.id.mp_linechart_sleep);
        sleepLineChart.setClipValuesToContent(false);

        sleepLineChart.getDescription().setEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        sleepLineChart.setPinchZoom(false);
        sleepLineChart.setDrawGridBackground(false);
        // With scaling disabled as well as pinch zoom, the fixed night axis set below cannot be
        // stretched by gestures.
        sleepLineChart.setScaleEnabled(false);

        SleepXAxisValueFormatter weekXAxisValueFormatter = new SleepXAxisValueFormatter(sleepLineChart);
        XAxis xAxis = sleepLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        xAxis.setLabelCount(6, false);
        // The x axis spans 0 to 14 because setData subtracts 20 from evening hours and adds 4 to
        // morning ones, so 20:00 lands at 0 and 10:00 at 14. For example, 23:30 lands at 3.5 and
        // 06:00 at 10.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(14);
        xAxis.setValueFormatter(weekXAxisValueFormatter);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = sleepLineChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setAxisMinimum(0f);
        // The fixed 0 to 280 range leaves room above the heart-rate line for the stage levels that
        // setData draws at maxVal, at four thirds of it and at five thirds of it. With a peak
        // heart rate of 150, maxVal is 150 and the top level is 250.
        leftAxis.setAxisMaximum(280f);
        leftAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        YAxis rightAxis = sleepLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = sleepLineChart.getLegend();
        l.setEnabled(false);

        SleepMarkerView mv = new SleepMarkerView(this, weekXAxisValueFormatter, sleepLineChart);

        // Set the marker to the chart
        mv.setChartView(sleepLineChart);
        sleepLineChart.setMarker(mv);


        // Bar chart for the week, month and year tabs. Its x range, formatter and marker are
        // replaced on every multi-period refresh, so the DateXAxisValueFormatter below only
        // applies until the first such refresh.
        sleepBarChart = findView(R.id.mp_barchart_sleep);
        sleepBarChart.setDrawBarShadow(false);
        sleepBarChart.setDrawValueAboveBar(false);
        sleepBarChart.setClipValuesToContent(false);
        sleepBarChart.getDescription().setEnabled(false);
        sleepBarChart.setPinchZoom(false);
        sleepBarChart.setDrawGridBackground(false);
        sleepBarChart.setHighlightFullBarEnabled(true);
        sleepBarChart.setScaleEnabled(false);
        DateXAxisValueFormatter dateXAxisValueFormatter = new DateXAxisValueFormatter(sleepBarChart);

        xAxis = sleepBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        xAxis.setLabelCount(6, false);
        xAxis.setValueFormatter(dateXAxisValueFormatter);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis = sleepBarChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        // Anchors the bar axis at zero so bar heights stay proportional to the hours slept.
        leftAxis.setStartAtZero(true);

        rightAxis = sleepBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        l = sleepBarChart.getLegend();
        l.setEnabled(false);

    }

    /**
     * Starts all five date fields at the device's current time, then loads data. Without a careeId
     * it refreshes the day view directly. With one, only a BT1 device starts loading here, by
     * first fetching the viewed user's time zone; for other devices nothing is requested until a
     * tab or arrow is tapped.
     */
    @Override
    public void initData() {
        startDateY = startDateM = startDateW = startDateD = startDate = Calendar.getInstance().getTime();
        if (TextUtils.isEmpty(careeId)) {
            refreshDate();
        }else {
            if(!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
                if(careeId!=null){
                    getUserLocation();
                }else {
                    syncData();
                }
            }
        }
    }

    /**
     * Only the line chart reports value selection; the bar chart gets no selection listener here.
     */
    @Override
    public void initEvent() {
        sleepLineChart.setOnChartValueSelectedListener(this);
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_date_day || id == R.id.tab_date_week
                || id == R.id.tab_date_month || id == R.id.tab_date_year) { //日期选择
            switchTab(id);
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) { //前一天，后一天
            selectDate(id);
        } else if (id == R.id.tv_date) {  //点击日期弹出日期选择器
            // The picker is offered only in the day and week views; in the month and year views,
            // tapping the date does nothing.
            if (dateUnit == 0 || dateUnit == 1) {
                // Earliest pickable date as year, zero-based month and day. onActivityResult adds
                // one to the month when it reads the picker's reply.
                int[] legalDateArr = new int[3];
                legalDateArr[0] = 1971;
                legalDateArr[1] = 0;
                legalDateArr[2] = 1;
                // The latest pickable day is now in the viewed user's zone, and the initial
                // selection is the shown date, both in the same three-part form.
                int[] maxDateArr = TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone));
                int[] selectedDateArr = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(
                        context,
                        legalDateArr,
                        maxDateArr,
                        selectedDateArr
                );
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other result without RESULT_OK leaves the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> selectedDetailList = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");

                    // The reply must hold at least year, month and day; a missing or shorter list
                    // is ignored.
                    if (selectedDetailList != null && selectedDetailList.size() >= 3) {
                        int[] selectedDetailArr = new int[selectedDetailList.size()];
                        for (int i = 0; i < selectedDetailList.size(); i++) {
                            selectedDetailArr[i] = selectedDetailList.get(i);
                        }
                        // Builds a midnight string with the month turned back to one-based, so a
                        // reply of year Y, month 4, day 9 becomes "Y-5-9 00:00:00". The string is
                        // then parsed in the user's zone.
                        String dateStr = selectedDetailArr[0] + "-" + (selectedDetailArr[1] + 1) + "-" + selectedDetailArr[2] + " " + "00:00:00";
                        Date temp = TimeUtil.str2Date2(dateStr,userTimeZone);

                        // A picked day later than now in the user's zone only shows a toast, and
                        // startDate stays unchanged.
                        if (TimeUtil.isAfter(temp, TimeUtil.getDateFromTimezone(userTimeZone))) {
                            showShortToast(R.string.tips_date_max_around);
                            return;
                        }
                        // Only the day tab's memory is updated. In week view, refreshDate still
                        // takes the new startDate and replaces it with the result of
                        // getLastSunday.
                        startDateD = temp;
                        startDate = temp;
                        refreshDate();
                    }
                }

                break;
        }
    }

    /**
     * Only logs the touched entry and the chart's visible and data ranges; a selection changes no
     * state.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + sleepLineChart.getLowestVisibleX() + ", high: " + sleepLineChart.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + sleepLineChart.getXChartMin() + ", xMax: " + sleepLineChart.getXChartMax() + ", yMin: " + sleepLineChart.getYChartMin() + ", yMax: " + sleepLineChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * The title bar's back button closes the screen without setting any result.
     */
    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    
    @Override
    public void onDragBottom(boolean dragBottom) {
        
    }
    /**
     * Resets every tab to unselected and shows the multi-period scroll view. It then styles the
     * chosen tab, copies that tab's remembered date into startDate and refreshes. Only the day tab
     * swaps the scroll views back and shows the start, end and total block.
     */
    private void switchTab(int viewId) {
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);
        svDay.setVisibility(View.GONE);
        svMulti.setVisibility(View.VISIBLE);

        if (viewId == R.id.tab_date_day) {
            sleepTimeInfoView.setVisibility(View.VISIBLE);
            svDay.setVisibility(View.VISIBLE);
            svMulti.setVisibility(View.GONE);
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateD;
        } else if (viewId == R.id.tab_date_week) {
            sleepTimeInfoView.setVisibility(View.GONE);
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateW;
        } else if (viewId == R.id.tab_date_month) {
            sleepTimeInfoView.setVisibility(View.GONE);
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateM;
        } else if (viewId == R.id.tab_date_year) {
            sleepTimeInfoView.setVisibility(View.GONE);
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateY;
        }
        refreshDate();
    }

    /**
     * Remembered date per tab, so each tab returns to the period last viewed there. selectDate
     * writes the one for the current tab and switchTab copies it into startDate. syncData and
     * SyncFitBitData read startDateM and startDateY directly for the month and year ranges.
     */
    private Date startDateD;
    private Date startDateW;
    private Date startDateM;
    private Date startDateY;

    /**
     * Moves the shown period one step back or forward by a day, seven days, a calendar month or a
     * calendar year, depending on dateUnit.
     */
    private void selectDate(int viewId) {
        int offset = (viewId == R.id.select_date_left) ? -1 : 1;
        Date temp;

        if (dateUnit == 0) {
            temp = TimeUtil.moveDateDay(startDate, offset);
            startDateD = temp;
        } else if (dateUnit == 1) {
            int offsetWeek = (viewId == R.id.select_date_left) ? -7 : 7;
            temp = TimeUtil.moveDateDay(startDate, offsetWeek);
            startDateW = temp;
        } else if (dateUnit == 2) {
            temp = TimeUtil.moveDateMonth(startDate, offset);
            startDateM = temp;
        } else {
            temp = TimeUtil.moveDateYear(startDate, offset);
            startDateY = temp;
        }

        // A step that lands after now in the user's zone is dropped: startDate and the screen stay
        // as they were.
        if (TimeUtil.isAfter(temp, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }

        startDate = temp;
        refreshDate();
    }

    /**
     * Builds the date label and sets the right arrow's state; for the bar chart it also sets the x
     * range, formatter and marker of the current dateUnit, then starts the request chain for the
     * period. The label is written last, while the request is still running, and the response
     * handlers write dateStr again.
     */
    private void refreshDate() {


        // getDateWeekDetail yields year, one-based month, day of month and a day-of-week value.
        // The month and the weekday both subtract one before indexing the name tables.
        int[] dateArr = TimeUtil.getDateWeekDetail(startDate);
        String month = TimeUtil.Day.MONTH_NAMES_SHORT[dateArr[1] - 1];
        String day = String.valueOf(dateArr[2]);
        String year = String.valueOf(dateArr[0]);

        if (dateUnit == 0) {
            // The today and yesterday labels are used only for the signed-in user's own data. A
            // difference of 0 from now in the user's zone gives the today label, and a difference
            // of 1 gives the yesterday label.
            int diffDay = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            if (diffDay == 0 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.today) + String.format(", %s/%s", month, day);
                } else {
                    dateStr = getString(R.string.today) + String.format(", %s %s", month, day);
                }
            } else if (diffDay == 1 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", month, day);
                } else {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", month, day);
                }
            } else {
                // Other days get a weekday name in English. In Chinese, only a weekday value of 2
                // gets a prefix, and every other day shows month and day alone.
                int dayOfWeek = dateArr[3];
                if (Utils.isZh(getActivity())) {
                    if (dayOfWeek == 2) {
                        dateStr = String.format("%s %s/%s", "周一" , month, day);
                    } else {
                        dateStr = String.format("%s/%s", month, day);
                    }
                } else {
                    dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[dayOfWeek - 1], month, day);
                }
            }

            // The right arrow is disabled when the following day would already be after now, so
            // the user cannot step into the future.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // In the day view, a device named exactly BT1 fetches heart rate, which then fetches
            // sleep, while any other device first posts a stream sync. The week, month and year
            // branches below accept any name containing BT1 and go straight to the sleep request.
            if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
                syncHeartRate();
            }else {
                SyncFitBitData();
            }
        } else {

            if (dateUnit == 1) {
                WeekXAxisValueFormatter weekXAxisValueFormatter = new WeekXAxisValueFormatter(sleepBarChart);
                XAxis xAxis = sleepBarChart.getXAxis();
                xAxis.setValueFormatter(weekXAxisValueFormatter);
                // Seven bar slots centred on 0 to 6, with half a slot of margin at each end.
                xAxis.setAxisMinimum(-0.5f);
                xAxis.setAxisMaximum(6.5f);
                // startDate is replaced by the week start, so the label, the arrow check, the
                // marker and syncData all work from that day. The week covers that day and the six
                // days after it.
                startDate = TimeUtil.getLastSunday(startDate);
                Date weekEndDate = TimeUtil.moveDateDay(startDate, 6);
                dateArr = TimeUtil.getDateWeekDetail(startDate);
                int[] lastDate = TimeUtil.getDateWeekDetail(weekEndDate);

                month = TimeUtil.Day.MONTH_NAMES_SHORT[dateArr[1] - 1];
                day = String.valueOf(dateArr[2]);

                if (Utils.isZh(getActivity())) {
                    // Compares TimeUtil.getWeek values to decide whether the label gets the
                    // this-week wording.
                    boolean isToday = TimeUtil.getWeek(startDate) == TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                    //本周
                    if (isToday) {
                        dateStr = String.format("本周，%s/%s - %s/%s", month, day, TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1], lastDate[2]);
                    } else {
                        dateStr = String.format("%s/%s - %s/%s", month, day, TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1], lastDate[2]);
                    }

                } else {
                    dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[dateArr[1] - 1] + " " + dateArr[2] + " - " + TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1] + " " + lastDate[2];
                }

                // The arrow is disabled once the next week's start would be after now.
                if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 7), TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }

                XYMarkerView mv = new XYMarkerView(this, weekXAxisValueFormatter, startDate);

                // Set the marker to the chart
                mv.setChartView(sleepBarChart);
                sleepBarChart.setMarker(mv);
                if(!TextUtils.isEmpty(deviceName) && deviceName.contains("BT1")){
                    syncData();
                }else {
                    SyncFitBitData();
                }
            } else if (dateUnit == 2) {

                DayXAxisValueFormatter weekXAxisValueFormatter = new DayXAxisValueFormatter(sleepBarChart);
                XAxis xAxis = sleepBarChart.getXAxis();
                xAxis.setLabelCount(6, false);
                // One bar slot per day of the month: for a 30-day month, the axis runs from -0.5
                // to 29.5 and the bars sit at 0 to 29.
                int lastDay = TimeUtil.getDaysOfMonth(startDate);
                xAxis.setAxisMinimum(-0.5f);
                xAxis.setAxisMaximum(lastDay - 0.5f);

                xAxis.setValueFormatter(weekXAxisValueFormatter);

                month = TimeUtil.Day.MONTH_NAMES_SHORT[dateArr[1] - 1];
                if (Utils.isZh(getActivity())) {
                    // Adds the this-month wording when now's month number equals the shown month
                    // number.
                    boolean isToday = TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone)) == dateArr[1];
                    if (isToday) {
                        //本月
                        dateStr = String.format("本月，%s", month);
                    } else {
                        dateStr = month;
                    }
                } else {
                    dateStr = month;
                }

                // First day of the shown month as yyyy-MM-01, with single-digit months padded, so
                // month 3 of year Y gives "Y-03-01".
                String date = TimeUtil.getYear(startDate) + "-" + (TimeUtil.getMonth(startDate) < 10 ? "0" : "") + TimeUtil.getMonth(startDate) + "-01";

                try {
                    // If one month after that first day is already after now, there is no later
                    // month to show and the arrow is disabled. A parse failure leaves the arrow in
                    // its previous state.
                    if (TimeUtil.isAfter(TimeUtil.moveDateMonth(TimeUtil.parseDate(date), 1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                        selectDateRight.setEnabled(false);
                    } else {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                        selectDateRight.setEnabled(true);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The marker gets the month's first day, parsed with the same yyyy-MM-dd pattern.
                XYMarkerView mv = new XYMarkerView(this, weekXAxisValueFormatter, TimeUtil.str2Date(date, "yyyy-MM-dd"));

                // Set the marker to the chart
                mv.setChartView(sleepBarChart);
                sleepBarChart.setMarker(mv);
                if(!TextUtils.isEmpty(deviceName) && deviceName.contains("BT1")){
                    syncData();
                }else {
                    SyncFitBitData();
                }
            } else {

                YearXAxisValueFormatter weekXAxisValueFormatter = new YearXAxisValueFormatter(sleepBarChart);
                XAxis xAxis = sleepBarChart.getXAxis();
                xAxis.setLabelCount(6, false);
                xAxis.setAxisMinimum(-0.5f);
                // Twelve bar slots, one per month, at 0 to 11.
                xAxis.setAxisMaximum(12 - 0.5f);
                xAxis.setValueFormatter(weekXAxisValueFormatter);

                dateStr = year;

                try {
                    // The same test, applied one year after the first day of the shown year.
                    if (com.telveno.coco.util.TimeUtil.isAfter(com.telveno.coco.util.TimeUtil.moveDateYear(com.telveno.coco.util.TimeUtil.parseDate(com.telveno.coco.util.TimeUtil.getYear(startDate) + "-01-01"),1), com.telveno.coco.util.TimeUtil.getDateFromTimezone(userTimeZone))) {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                        selectDateRight.setEnabled(false);
                    } else {
                        selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                        selectDateRight.setEnabled(true);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                XYMarkerView mv = new XYMarkerView(this, weekXAxisValueFormatter, null);
                // Set the marker to the chart
                mv.setChartView(sleepBarChart);
                sleepBarChart.setMarker(mv);
                if(!TextUtils.isEmpty(deviceName) && deviceName.contains("BT1")){
                    syncData();
                }else {
                    SyncFitBitData();
                }
            }
        }
        // The time-zone suffix is added only when viewing another user's data and timeZone is not
        // empty.
        if (careeId != null && timeZone != null && !timeZone.equals("")) {
            tvDate.setText(dateStr + ", " + timeZone);
        } else {
            tvDate.setText(dateStr);
        }
    }

    /**
     * Entry lists kept by the activity and reused on every refresh: values holds the heart-rate
     * points, values2 the sleep-stage steps and values3 the bars. They are handed to the chart
     * data sets through setValues and refilled rather than recreated; the only exception is that
     * setData assigns a new list to values when there is no heart data.
     */
    ArrayList<Entry> values = new ArrayList<>();
    ArrayList<Entry> values2 = new ArrayList<>();
    ArrayList<BarEntry> values3 = new ArrayList<>();


    /**
     * Night summary built by UpdateUI's day branch and read by setData. It keeps the previous
     * night's content until UpdateUI builds a new one.
     */
    SleepInfo sleepInfo;
    /**
     * Heart-rate samples for the shown night, set by syncHeartRate just before it calls syncData;
     * null when the response held no samples.
     */
    PoHeartInfo poHeartInfoPer;

    /**
     * Draws the day view from poHeartInfoPer and sleepInfo. Heart-rate samples become a filled
     * line, sleep stages become stepped levels above it, and the text block gets start, end and
     * total plus the light, restful and active shares. It also resets tvDate to dateStr without
     * any time-zone suffix.
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        LogUtil.getInstance().i("setData");

        tvDate.setText(dateStr);

        values.clear();
        values2.clear();
        float max = 0;
        if (poHeartInfoPer != null && poHeartInfoPer.getPoHeartData() != null) {
            LogUtil.getInstance().d("poHeartInfoPer");
            // Each sample's timestamp is formatted as yyyy-MM-dd HH:mm in the user's zone;
            // characters 11 and 12 give the hour, and everything from index 14 gives the minute.
            for (int i = 0; i < poHeartInfoPer.getPoHeartData().size(); i++) {
                Heart.HeartRateEnumBean heartRateBean = (Heart.HeartRateEnumBean) poHeartInfoPer.getPoHeartData().get(i);
                String time = TimeUtil.timeStamp2Date2(String.valueOf(heartRateBean.getTimestamp()), "yyyy-MM-dd HH:mm",userTimeZone);
                String h = time.substring(11, 13);
                int m = Integer.parseInt(time.substring(14));
                LogUtil.getInstance().e("hour:" + h);
                int hour = Integer.parseInt(h);
                // Both branches map the same way except for rounding the minute fraction: the
                // first sample is rounded to tenths of an hour and the rest to hundredths. So
                // 23:45 gives 3.8 for the first sample and 3.75 for later ones.
                if (i == 0) {
                    float currentHeart = (float) (heartRateBean.getDetails());
                    // max tracks every sample, including those outside the night window, and later
                    // sets the height of the stage band.
                    if (currentHeart > max) max = currentHeart;
                    // only the night window 20:00 - 10:59 is shown, shifted so that 20:00 is 0
                    if (hour >= 20 || hour <= 10) {
                        if (hour >= 20) {
                            hour -= 20;
                        } else {
                            hour += 4;
                        }
                        float f = m / 60f;
                        float k = Math.round(f * 10) / 10f;
                        values.add(new Entry(hour + k, (float) (heartRateBean.getDetails())));
                    }
                } else {
                    float currentHeart = (float) (heartRateBean.getDetails());
                    if (currentHeart > max) max = currentHeart;
                    if (hour >= 20 || hour <= 10) {
                        if (hour >= 20) {
                            hour -= 20;
                        } else {
                            hour += 4;
                        }
                        float f = m / 60f;
                        float k = Math.round(f * 100) / 100f;
                        values.add(new Entry(hour + k, (float) (heartRateBean.getDetails())));
                    }
                }

            }
        } else {
            values = new ArrayList<>();
        }
        LogUtil.getInstance().d("sleepInfo = "+sleepInfo.getSleepDate()+"  maxHR:"+max);
        if (sleepInfo != null && sleepInfo.getSleepData()!=null) {
            // The stage band starts at 80, or at the peak heart rate rounded up to the next ten,
            // so the steps sit above the line; a peak of 93 gives 100.
            float maxVal = 80f;
            if (max > 80) {
                maxVal = (float) (Math.ceil(max / 10) * 10);
            }
            YAxis leftAxis = sleepLineChart.getAxisLeft();
            // Old limit lines are removed first so that refreshes do not stack one dashed line per
            // night.
            leftAxis.removeAllLimitLines();

            LimitLine mLimitLine = new LimitLine(maxVal, "");
            mLimitLine.setLineWidth(1f);
            mLimitLine.enableDashedLine(10f, 10f, 0f);
            mLimitLine.setLineColor(Color.parseColor("#FF52A0FF"));
            leftAxis.addLimitLine(mLimitLine);

            sleepLineChart.setTag(sleepInfo);
            String temp = "";
            String temp2 = "";
            // Only stage points whose HH:mm start falls between 20:00 and 10:59 are plotted. temp
            // keeps the first such start and temp2 the last, and these later give the shown start
            // and end times.
            for (int i = 0; i < sleepInfo.getSleepData().size(); i++) {
                SleepData data = (SleepData) sleepInfo.getSleepData().get(i);
                String sleepType = data.getSleep_type();
                String time = data.getStartTime();
                String[] time1 = time.split(":");
                LogUtil.getInstance().e("时间444：" + data.getStartTime());
                float h = Float.parseFloat(time1[0]);
                float m = Float.parseFloat(time1[1]);
                if (h >= 20 || h <= 10) {
                    if (TextUtils.isEmpty(temp)) temp = data.getStartTime();
                    temp2 = data.getStartTime();
                    float ttt = h;
                    if (h >= 20) {
                        ttt -= 20;
                    } else {
                        ttt += 4;
                    }

                    LogUtil.getInstance().e("h:" + ttt + "  m:" + m);
                    float index = (float) (ttt + m / 60);
                    LogUtil.getInstance().e("index:" + index);
                    // Stage codes map to three heights: 3 at maxVal, 2 at four thirds of it and 4
                    // at five thirds of it, and the entry data 1 to 3 tags each level. With maxVal
                    // 90, the heights are 90, 120 and 150; other codes get no point.
                    if (sleepType.equals("2")) {
                        values2.add(new Entry(index, (float) (maxVal + maxVal / 3), 2));
                    } else if (sleepType.equals("4")) {
                        values2.add(new Entry(index, (float) (maxVal + maxVal / 3 * 2), 3));
                    } else if (sleepType.equals("3")) {
                        values2.add(new Entry(index, (float) maxVal, 1));
                    }
                }
            }

            // Start and end are written only when the first and last plotted starts differ. With
            // zero or one plotted point, they keep the text left by the previous night.
            if (!temp.equals(temp2)) {
                if (!TextUtils.isEmpty(temp)) {
                    tvStart.setText(TimeUtil.getFormattedTime2(getApplicationContext(), temp));
                } else {
                    tvStart.setText("--");
                }
                if (!TextUtils.isEmpty(temp2)) {
                    // end time = last stage start + duration of that stage
                    int b = (int) sleepDuration;
                    // sleepDuration is the length in seconds of the last stage that UpdateUI read.
                    // Hours and minutes are added separately with the minute carry: a last start
                    // of 06:40 plus 1500 s gives 0 h and 25 min, so the hour is 6 + 65 / 60 = 7
                    // and the minute is 65 % 60 = 5, shown as 07:05.
                    int t = b / 3600;
                    int t2 = ((b % 3600) / 60);
                    int t1 = t + Integer.parseInt(temp2.split(":")[0]) + (t2 + Integer.parseInt(temp2.split(":")[1])) / 60;
                    int t3 = ((b % 3600) / 60 + Integer.parseInt(temp2.split(":")[1])) % 60;
                    String tt = String.format("%02d:%02d", t1, t3);
                    String tt2 = TimeUtil.getFormattedTime2(getApplicationContext(), tt);
                    tvEnd.setText(tt2);
                } else {
                    tvEnd.setText("--");
                }
            }

            // With a zero total, every share shows a placeholder, which also keeps the divisions
            // below from dividing by zero.
            if (sleepInfo.getSleepTotalTime() != 0) {
                if (!temp.equals(temp2))
                    tvTotal.setText(String.format(context.getResources().getString(R.string.value_sleep), TimeUtil.secondToTime(sleepInfo.getSleepTotalTime())));
                // Shares are percentages of sleepTotalTime, which UpdateUI sets to light plus deep
                // time; the active share comes from awake time, and light is the remainder. With a
                // total of 27000 s, deep 8100 s and awake 2700 s, the shares read 10.0%, 30.0% and
                // 60.0%.
                float active = sleepInfo.getSleepWakingNumber() * 100 / sleepInfo.getSleepTotalTime();
                String activeTime = TimeUtil.secondToTime(sleepInfo.getSleepWakingNumber());
                tvActivePercent.setText(String.valueOf(active) + "%");
                tvActiveTime.setText(activeTime);
                LogUtil.getInstance().d("activeTime = "+sleepInfo.getSleepWakingNumber());
                float restful = sleepInfo.getSleepDeepTime() * 100 / sleepInfo.getSleepTotalTime();
                String restfulTime = TimeUtil.secondToTime(sleepInfo.getSleepDeepTime());
                tvRestfulPercent.setText(String.valueOf(restful) + "%");
                tvRestfulTime.setText(restfulTime);
                LogUtil.getInstance().d("restfulTime = "+sleepInfo.getSleepDeepTime());
                String lightTime = TimeUtil.secondToTime(this.sleepInfo.getSleepLightTime());
                tvLightPercent.setText(String.valueOf(100 - active - restful) + "%");
                tvLightTime.setText(lightTime);
                LogUtil.getInstance().d("lightTime = "+this.sleepInfo.getSleepLightTime());
            } else {
                tvLightPercent.setText("-");
                tvLightTime.setText("");
                tvRestfulPercent.setText("-");
                tvRestfulTime.setText("");
                tvActivePercent.setText("-");
                tvActiveTime.setText("");

                tvTotal.setText("--");
            }
        } else {
            // With no SleepInfo or no stage list, every field shows a placeholder, including start
            // and end.
            tvLightPercent.setText("-");
            tvLightTime.setText("");
            tvRestfulPercent.setText("-");
            tvRestfulTime.setText("");
            tvActivePercent.setText("-");
            tvActiveTime.setText("");

            tvEnd.setText("--");
            tvStart.setText("--");
            tvTotal.setText("--");
        }

        // When the data sets already exist, their lists are swapped in place, which keeps the
        // styling from the first build. Index 1 is read because the first build always adds two
        // sets.
        if (sleepLineChart.getData() != null && sleepLineChart.getData().getDataSetCount() > 0) {
            LogUtil.getInstance().e("sleepLineChart not null");
            LineDataSet set1 = (LineDataSet) sleepLineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) sleepLineChart.getData().getDataSetByIndex(1);
            set1.setDrawCircles(false);
            set1.setValues(values);
            set2.setValues(values2);
            sleepLineChart.getData().notifyDataChanged();
            sleepLineChart.notifyDataSetChanged();
            sleepLineChart.invalidate();
        } else {
            LineDataSet set1 = new LineDataSet(values, "Set Sleep line");
            set1.setDrawIcons(false);
            set1.setColors(new int[]{R.color.chart_line_stroke_orange}, context);
            set1.setDrawFilled(true);
            set1.setLineWidth(3f);
            set1.setDrawCircles(false);
            set1.setCircleColor(ContextCompat.getColor(context, R.color.chart_line_stroke_orange));
            set1.setMode(LineDataSet.Mode.LINEAR);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);
            // The fill reaches down to the left axis minimum, which initView fixed at zero. The
            // value is read once and captured by both fill formatters.
            float axis = sleepLineChart.getAxisLeft().getAxisMinimum();
            LogUtil.getInstance().e("axis:"+axis);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return axis;
                }
            });
            // A gradient drawable is used from API 18 on, and older devices get a flat translucent
            // colour.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.linechart_fill_orange);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.parseColor("#4AFF9B9B"));
            }
            LineDataSet set2 = new LineDataSet(values2, "Set sleep rect");
            set2.setDrawIcons(false);
            set2.setColors(new int[]{R.color.chart_line_stroke_orange, R.color.chart_line_stroke_purple3, R.color.chart_line_stroke_purple2, R.color.chart_line_stroke_purple1}, context);
            set2.setDrawFilled(false);
            set2.setLineWidth(1f);
            set2.setDrawCircles(false);
            // Stepped mode holds each stage level until the next stage point, turning the points
            // into horizontal blocks across the night.
            set2.setMode(LineDataSet.Mode.STEPPED);
            set2.setDrawValues(false);
            set2.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return axis;
                }
            });

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets
            dataSets.add(set2); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            data.setValueTextSize(10f);
            sleepLineChart.setData(data);
            sleepLineChart.notifyDataSetChanged();
            sleepLineChart.invalidate();
        }
    }
    /**
     * Whether a night of that many seconds is over the sleep goal, which is stored in hours: "7.5"
     * gives 27000 s. With no positive goal the default is 7 h, or 25200 s.
     */
    private boolean overSleepGoal(int seconds) {
        if (goalsModel != null && goalsModel.getSleepGoal() != null && Double.parseDouble(goalsModel.getSleepGoal()) > 0) {
            return seconds > Double.parseDouble(goalsModel.getSleepGoal()) * 60 * 60;
        }
        return seconds > 7 * 60 * 60;
    }

    /**
     * Fills the bar chart and the summary texts for the week, month and year views. sleepTime
     * holds one value in seconds per bar, and its length sets the bar count, so the fallback of a
     * single zero leaves one bar of height zero.
     */
    private void setMutiData(int avgTime,int stayUpTime,int goalTimes,int[] sleepTime) {
        LogUtil.getInstance().d("stayUpTime = "+stayUpTime);
        LogUtil.getInstance().d("sleepTimes = "+Arrays.toString(sleepTime));
        tvDate.setText(dateStr);

        // removeAll with the list itself empties it before the new bars are added.
        values3.removeAll(values3);
        for (int i = 0; i < sleepTime.length; i++) {
            // Each bar is converted to hours as a float, so partial hours are kept. For
            // example, 27000 s gives 7.5.
            float t = sleepTime[i] / 3600f;
            values3.add(new BarEntry(i, t));
        }

        // The average and stay-up values are seconds formatted by TimeUtil.secondToTime, and
        // goalTimes is shown as a plain count.
        tvAverageTime.setText(TimeUtil.secondToTime(avgTime));
        tvStayUpTime.setText(TimeUtil.secondToTime(stayUpTime));
        tvGoalTimes.setText(String.valueOf(goalTimes));

        // Reusing the first data set keeps the gradient and highlight colours from the first
        // build.
        if (sleepBarChart.getData() != null && sleepBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) sleepBarChart.getData().getDataSetByIndex(0);
            set1.setValues(values3);
            sleepBarChart.getData().notifyDataChanged();
            sleepBarChart.notifyDataSetChanged();
            sleepBarChart.invalidate();
        } else {
            BarDataSet set1 = new BarDataSet(values3, "Set Step bar");
            set1.setDrawIcons(false);
            set1.setHighLightColor(ContextCompat.getColor(this, R.color.chart_bar_start_purple));
            set1.setGradientColor(ContextCompat.getColor(this, R.color.chart_bar_start_purple), ContextCompat.getColor(this, R.color.chart_bar_end_purple));
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // Flips each set's value-label flag; since the chart library's data sets draw values
            // by default, the bars end up without number labels.
            for (IBarDataSet set : dataSets)
                set.setDrawValues(!set.isDrawValuesEnabled());

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Each bar takes 0.7 of its one-unit slot, leaving gaps between neighbours.
            data.setBarWidth(0.7f);
            sleepBarChart.setData(data);
            sleepBarChart.notifyDataSetChanged();
            sleepBarChart.invalidate();
        }
    }
    /**
     * Fetches the viewed user's record to learn their time zone, then reloads the screen in that
     * zone. The loading indicator stays up on success because the sleep request later in the chain
     * hides it.
     */
    private void getUserLocation(){
        String url;
        if (careeId != null) {
            url = "users/"+careeId;
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url =  "users/"+ApplicationController.getInstance().getCurrentUserId();
        } else {
            url = "https://api.example/v1//HAPI/users/{{user_uuid}}";
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        showLoading();
        RequestUtils.get(getActivity(), url, requestParams, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String body) {
                // The body is parsed as a list, and the last entry with a non-empty time_zone
                // wins; a null list keeps the current zone.
                List<UserTimezone> requestDatas = JSON.parseArray(body, UserTimezone.class);
                if (requestDatas != null) {
                    for (int i = 0; i < requestDatas.size(); i++) {
                        if (!TextUtils.isEmpty(requestDatas.get(i).getTime_zone()))
                            userTimeZone = requestDatas.get(i).getTime_zone();
                    }
                }
                // All five date fields move to now in the user's zone, so the first screen shows
                // that user's current day rather than the device's.
                startDate = startDateD = startDateW = startDateM = startDateY = TimeUtil.getDateFromTimezone(userTimeZone);
                refreshDate();
                syncHeartRate();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMessage) {
                // On failure, the device zone stays in use and the same loading sequence still
                // runs.
                hideLoading();
                refreshDate();
                syncHeartRate();
            }
        });
    }
    /**
     * Asks the server to sync the user's streams over the shown period, posting start and end as
     * yyyy-MM-dd strings. A body containing successMessage continues with syncHeartRate; any other
     * body shows a request-failed toast and hides the loader.
     */
    private void SyncFitBitData(){
        String url;
        if (careeId != null) {
            url = "https://api.example/v1//users/" + careeId + "/streams/sync";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "https://api.example/v1//users/" + ApplicationController.getInstance().getCurrentUserId() + "/streams/sync";
        } else {
            url = "https://api.example/v1//users/{user_uuid}/streams/sync";
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        String start;
        String end;
        // A day syncs just that date, so start and end are equal.
        if(dateUnit == 0){
            start = TimeUtil.getTimeByForMat(startDate);
            end =  TimeUtil.getTimeByForMat(startDate);
        }else if(dateUnit == 1){
            start = TimeUtil.getTimeByForMat(startDate);
            // The week ends six days after its start: getoftime is multiplied by 1000 as seconds,
            // and 518400000 ms is 6 × 86,400,000 ms.
            end = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000L+518400000L),"yyyy-MM-dd");
        }else if(dateUnit == 2){
            // The month and year ranges come from startDateM and startDateY rather than from
            // startDate, with getoftime taking the user's zone.
            Date date = TimeUtil.getminDateofMonth(startDateM);
            //月的起始日期
             start = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(date,TimeZone.getTimeZone(userTimeZone))*1000L),"yyyy-MM-dd");
            // 月的最后一天
             end = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDateofMonth(date),TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
        }else {
             start = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
             end = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
        }
        requestParams.put("start",start);
        requestParams.put("end",end);
        LogUtil.getInstance().e("canshu:"+start+"....."+end);
        showLoading();
        RequestUtils.post(this, url, requestParams, 1, new MyObserver<String>() {
            @Override
            public void onSuccess( String body) {
                LogUtil.getInstance().e("bushu:"+body);
                // The only success signal checked is whether the parsed object has a
                // successMessage key.
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(body);
                if(jsonObject.containsKey("successMessage")){
                    syncHeartRate();
                }else {
                    showShortToast(R.string.request_failed);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMessage) {
                hideLoading();
                RequireLogin(errorCode,errorMessage);
            }
        });
    }
    /**
     * Callback codes for UpdateUI: 831 marks the day view, and syncData passes the literals 84, 85
     * and 86 for week, month and year.
     */
    int REQUEST_CODE_HEALTH_DAY_SLEEP = 831;
    int REQUEST_CODE_HEALTH_DAY_HR = 832;
    int REQUEST_CODE_HEALTH_DAY_HR_PRE = 833;
    int requestNum = 0;

    /**
     * Requests sleep stages for the shown period as start and end epoch milliseconds and hands the
     * response to UpdateUI with the code for the current dateUnit. For the month and year views it
     * also rewrites startDate, so UpdateUI's day indexes count from the day the range starts on.
     */
    private void syncData() {
        String url;
        if(careeId!=null){
            url = "https://api.example/v1//users/" + careeId + "/sleep";
        }else if(!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())){
            url = "https://api.example/v1//users/"+ ApplicationController.getInstance().getCurrentUserId()+ "/sleep";
        }else {
             url = "https://api.example/v1//users/{user_uuid}/sleep/stats";
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        int callBack = 0;
        long start = 0;
        long end =0;
        LogUtil.getInstance().d("dateUnit = "+dateUnit);
        // each night is queried from 20:00 of the previous day to 10:00
        if (dateUnit == 0) {
            // Four hours is 14,400,000 ms subtracted from the day's getoftime value in
            // milliseconds, and the 14 hours added for the end are 50,400,000 ms.
            start = TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000- 60 * 60 * 4* 1000;
            end = start+60*60*14*1000;
            callBack = REQUEST_CODE_HEALTH_DAY_SLEEP;
        } else if (dateUnit == 1) {

            start = TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000-60*60*4*1000;

            // The week adds a further 518,400,000 ms, which is six days, so the range closes on
            // the morning of the seventh day.
            end = start+60*60*14*1000+518400000;

            callBack = 84;
        } else if (dateUnit == 2) {
            // In month view, startDate becomes getminDateofMonth(startDateM). The range runs from
            // four hours before it to 14 hours after the getoftime value of the month's last day.
            startDate = TimeUtil.getminDateofMonth(startDateM);
            start = TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000-60*60*4*1000;
            end = TimeUtil.getoftime(TimeUtil.getlastDateofMonth(startDate),TimeZone.getTimeZone(userTimeZone)) * 1000 + 60*60*14*1000;
            LogUtil.getInstance().d("睡眠时间查询:" +TimeUtil.timeStamp2Date2(""+start,"yyyy-MM-dd HH:mm:ss",userTimeZone)+" -- "+TimeUtil.timeStamp2Date2(""+end,"yyyy-MM-dd HH:mm:ss",userTimeZone));
            callBack = 85;
        } else {
            // The year view does the same with the first and last day of startDateY's year.
            startDate = TimeUtil.getFirstDayDateOfYear(startDateY);
            start = TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone))*1000-60*60*4*1000;
            end = TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone))*1000+60*60*14*1000;
            callBack = 86;
        }
        LogUtil.getInstance().d("睡眠data——url : " + url);
        LogUtil.getInstance().d("睡眠data——日期 : " + start+" -- "+end);
        showLoading();
        requestParams.put("start", start);
        requestParams.put("end", end);
        // Copied to an effectively final local because the anonymous observer below can only
        // capture such values.
        int finalCallBack = callBack;
        RequestUtils.get(this, url, requestParams, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String body) {
                // This response hides the loader that earlier steps of the chain left showing.
                hideLoading();
                LogUtil.getInstance().d("睡眠data result : " + body);
                UpdateUI(body, finalCallBack);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMessage) {
                hideLoading();
                RequireLogin(errorCode,errorMessage);
            }
        });
    }
    /**
     * Fetches heart-rate stats for the night, stores them in poHeartInfoPer and then calls
     * syncData, so the stages are drawn together with the heart rate. Only the day view fills in
     * start, end and groupby; for other dateUnit values the map carries null bounds and an empty
     * group.
     */
    private void syncHeartRate() {
        String url;
        if (careeId != null) {
            url =  "users/"+careeId+"/heart-rate/stats";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url =  "users/"+ApplicationController.getInstance().getCurrentUserId()+"/heart-rate/stats";
        } else {
            url = "https://api.example/v1//users/{user_uuid}/heart-rate/stats";
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        BigInteger start = null,end = null;
        String group = "";
        if(dateUnit == 0){
            // Same night window as the day sleep request: from four hours before the day's
            // getoftime value to ten hours after it, wrapped in BigInteger for the request map.
            start =  BigInteger.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000-60*60*4*1000);
            end =BigInteger.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone))*1000+60*60*10*1000);
            LogUtil.getInstance().e("睡眠时间查询:" +TimeUtil.timeStamp2Date2(""+start,"yyyy-MM-dd HH:mm:ss",userTimeZone)+TimeUtil.timeStamp2Date2(""+end,"yyyy-MM-dd HH:mm:ss",userTimeZone));
             group = "day";
        }
        requestParams.put("start", start);
        requestParams.put("end", end);
        requestParams.put("groupby", group);
        LogUtil.getInstance().e("心率data——url:" + url);
        LogUtil.getInstance().e("心率data——日期:" + start+ end);
        showLoading();
        RequestUtils.get(this, url, requestParams, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String body) {
                // A null or empty list clears poHeartInfoPer, so setData draws no heart-rate line.
                List<Heart> heartRate = JSON.parseArray(body, Heart.class);
                if (heartRate != null) {
                    if(heartRate.size()==0){
                        // Every success outcome still calls syncData, so the sleep stages load
                        // even without heart data.
                        poHeartInfoPer = null;
                        syncData();
                        return;
                    }else {
                        Heart heart = heartRate.get(0);
                        LogUtil.getInstance().e("心率:"+heart.toString());
                        PoHeartInfo info = new PoHeartInfo();
                        List list = new ArrayList<>();

                        // Samples come from the last list element's heart_rate_enum, and only when
                        // the list has two or more elements. With exactly one element, the info
                        // carries an empty list, which gives setData no points; the first element
                        // is only logged.
                        if (heartRate.size() >= 2) {
                            for (int i = 0; i < heartRate.get(heartRate.size() - 1).getHeart_rate_enum().size(); i++) {
                                list.add(heartRate.get(heartRate.size() - 1).getHeart_rate_enum().get(i));
                            }
                        }
                        info.setPoHeartData(list);
                        poHeartInfoPer = info;
                        syncData();
                    }
                } else {
                    poHeartInfoPer = null;
                    syncData();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMessage) {
                // A failed heart-rate call ends the chain here, so no sleep request is sent.
                hideLoading();
                RequireLogin(errorCode,errorMessage);
            }
        });
    }
    /**
     * Duration in seconds of the last stage that UpdateUI's day branch visited; setData adds it to
     * the last plotted start to get the end time.
     */
    private double sleepDuration;
    /**
     * Turns a sleep response into chart data, branching on the callback code that syncData passed.
     * The day code fills sleepInfo and calls setData. Codes 84, 85 and 86 reduce the stages of a
     * week, month or year to seconds per night or per month and call setMutiData.
     */
    public void UpdateUI(String data, int callBack) {
        // The response is a bare stage list; wrapping it as [{stages:...}] lets it parse as a
        // one-element list of SleepModel whose stages field holds that list.
        String result = "[{stages:" + data + "}]";
        LogUtil.getInstance().d("resultJson = " + result);
        List<SleepModel> healthSleepVos = null;
        SleepModel healthSleepVo = null;
        if (callBack == REQUEST_CODE_HEALTH_DAY_SLEEP) {
            requestNum += REQUEST_CODE_HEALTH_DAY_SLEEP;
            try {
                healthSleepVos = JSON.parseArray(result, SleepModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.getInstance().d("healthSleepVos = " + healthSleepVos);
            if (healthSleepVos != null) {
                LogUtil.getInstance().d("healthSleepVos.size() = " + healthSleepVos.size());
                // The wrapper normally yields exactly one model, and if more come back the last
                // one is used. An empty list leaves sleepInfo untouched, so nothing is redrawn.
                if (healthSleepVos.size() == 1) {
                    sleepInfo = new SleepInfo();
                    healthSleepVo = healthSleepVos.get(0);
                } else if (healthSleepVos.size() > 1) {
                    sleepInfo = new SleepInfo();
                    healthSleepVo = healthSleepVos.get(healthSleepVos.size() - 1);
                }
                if (healthSleepVo != null) {
                    List<SleepData> list = new ArrayList<>();
                    if (healthSleepVo.getStages() != null && healthSleepVo.getStages().size() > 0) {
                        int temp = 0;
                        int sttup = 0;
                        int light = 0;
                        int s_total = 0;
                        int awake = 0;
                        int total_sleep = 0;
                        int lastIndex = 0;
                        for(int i = 0 ; i < healthSleepVo.getStages().size() ;i++){
                            SleepModel.StagesBean mData =  healthSleepVo.getStages().get(i);
                            LogUtil.getInstance().d("StagesBean = "+mData);
                            // Stage types 0, 2, 3, 4 and 5 become chart points, each with its own
                            // HH:mm start in the user's zone. A list with a single stage keeps
                            // that stage as it is.
                            if (mData.getType_id()==0||mData.getType_id()==2 || mData.getType_id() == 3||mData.getType_id()==4||mData.getType_id()==5) {
                                if(i==healthSleepVo.getStages().size()-1&&healthSleepVo.getStages().size()!=1){
                                    // the last point closes the previous stage
                                    SleepData sleepData = new SleepData();
                                    sleepData.setSleep_type(String.valueOf(healthSleepVo.getStages().get(i-1).getType_id()));
                                    long l = healthSleepVo.getStages().get(i).getTimestamp();
                                    String time = TimeUtil.timeStamp2Date2(""+l,"HH:mm",userTimeZone);
                                    LogUtil.getInstance().e("时间111:" + time);
                                    sleepData.setStartTime(time);
                                    list.add(sleepData);
                                }else {
                                    SleepData sleepData = new SleepData();
                                    sleepData.setSleep_type(String.valueOf(mData.getType_id()));
                                    long l = healthSleepVo.getStages().get(i).getTimestamp();
                                    String time = TimeUtil.timeStamp2Date2(""+l,"HH:mm",userTimeZone);
                                    LogUtil.getInstance().e("时间222:" + time);
                                    sleepData.setStartTime(time);
                                    list.add(sleepData);
                                }
                            }
                             // Totals in seconds per type: 0 goes to stay-up, 2 to light, 3 to
                             // deep and 4 to awake. Types 2 and 3 together form the sleep total
                             // used for the shares, and every type, 5 included, adds to the
                             // overall time.
                             sleepDuration = mData.getDuration_s();
                            temp += sleepDuration;
                            if(mData.getType_id()==0){
                                sttup += sleepDuration;
                            }else if(mData.getType_id()==2){
                                light += sleepDuration;
                                s_total += sleepDuration;
                            }else if(mData.getType_id()==3){
                                s_total += sleepDuration;
                                total_sleep+=sleepDuration;
                            }else if(mData.getType_id()==4){
                                awake += sleepDuration;
                            }
                            lastIndex = i;
                        }
                        sleepInfo.setSleepData(list);
                        // The sleep date is formatted in the user's zone for one's own data and
                        // with timeStamp2Date for another user's.
                        if(careeId == null){
                            sleepInfo.setSleepDate(TimeUtil.timeStamp2Date2(String.valueOf(healthSleepVo.getStages().get(lastIndex).getTimestamp()), "yyyy-MM-dd HH:mm:ss",userTimeZone));
                        }else {
                            sleepInfo.setSleepDate(TimeUtil.timeStamp2Date(String.valueOf(healthSleepVo.getStages().get(lastIndex).getTimestamp()), "yyyy-MM-dd HH:mm:ss"));
                        }
                        sleepInfo.setSleepDeepTime(total_sleep);
                        sleepInfo.setSleepLightTime(light);
                        sleepInfo.setSleepStayupTime(sttup);
                        sleepInfo.setSleepTotalTime(s_total);
                        sleepInfo.setSleepWakingNumber(awake);
                        sleepInfo.setTotalTime(temp);
                        setData();
                    }else {
                        sleepInfo = new SleepInfo();
                        setData();
                    }

                }
            }
        }else if(callBack == 84){
            hideLoading();
            try {
                healthSleepVos = JSON.parseArray(result, SleepModel.class);
                LogUtil.getInstance().d("healthSleepVos = " + healthSleepVos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(healthSleepVos!=null) {
                // One slot per day of the week, counted from startDate. sleepTimes receives the
                // seconds slept per night, and step_times only flags days by which the running
                // stay-up total is already positive.
                int[] sleepTimes = new int[7];
                int[] step_times = new int[7];
                int time_stup = 0;
                int sleep_total = 0;
                int s_total = 0;
                int lastDay = 0;
                boolean dayRecorded = false;
                for (int i = 0; i < healthSleepVos.size(); i++) {
                    SleepModel healthSleepData = healthSleepVos.get(i);
                    if (healthSleepData.getStages() != null && healthSleepData.getStages().size() > 0) {
                        for (int j = 0; j < healthSleepData.getStages().size(); j++) {
                            SleepModel.StagesBean mData = healthSleepData.getStages().get(j);
                            String time = TimeUtil.timeStamp2Date2("" + mData.getTimestamp(), "HH:mm",userTimeZone);
                            int h = Integer.parseInt(time.substring(0, 2));
                            int day1 = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(mData.getTimestamp(),userTimeZone));
                            // a new night starts: remember the total slept before it
                            if (dayRecorded && (h > 18 || day1 != lastDay)) {
                                s_total = sleep_total;
                                dayRecorded = false;
                            }
                            // Types 0 and 4 add to stay-up time, and 2, 3 and 5 add to sleep; both
                            // totals run across the whole week.
                            if (mData.getType_id()==0) {//sttup
                                time_stup += mData.getDuration_s();
                            }else if(mData.getType_id()==2){   //total
                                sleep_total += mData.getDuration_s();
                            }else if(mData.getType_id()==3){
                                sleep_total += mData.getDuration_s();
                            }else if(mData.getType_id()==4){
                                time_stup += mData.getDuration_s();
                            }else if(mData.getType_id()==5){
                                sleep_total += mData.getDuration_s();
                            }
                            LogUtil.getInstance().d("sleeptotaltime_week = "+sleep_total);
                            // A stage between 00:00 and 18:59 with a day index of 0 to 6 stores
                            // the sleep since the last baseline, so a night's last morning stage
                            // leaves the whole night. For example, light 3600 s at 23:00 and then
                            // deep 7200 s at 02:00 on day 0 give sleepTimes[0] = 10800. A stage at
                            // 22:00 then moves the baseline to 10800, and its 3600 s of light plus
                            // 3600 s of deep at 03:00 on day 1 give sleepTimes[1] = 7200.
                            if (h >= 0 && h <= 18) {
                                int current = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(mData.getTimestamp(),userTimeZone));
                                if (current >= 0 && current < 7) {
                                    sleepTimes[current] = (sleep_total - s_total);
                                    step_times[current] = time_stup;
                                    lastDay = current;
                                    dayRecorded = true;
                                }
                            }
                        }
                    }
                }
                int v = 0, v2 = 0,day = 0;
                int times = 0;
                // Averages are taken only when the first model has stages; otherwise the average
                // stays 0 and stay-up is passed on unaveraged.
                if (healthSleepVos.size() > 0 && healthSleepVos.get(0).getStages() != null && healthSleepVos.get(0).getStages().size() > 0) {
                    for (int i = 0; i < 7; i++) {
                        if(step_times[i]>0){
                            v++;
                        }
                        // With the default goal of 25200 s, nights of 27000, 25200 and 0 s give
                        // times 1, because equality does not count. The same nights give an
                        // average of 26100 s over the two non-empty nights.
                        if (overSleepGoal(sleepTimes[i])) times++;
                        if(sleepTimes[i] > 0) {
                            v2 += sleepTimes[i];
                            day++;
                        LogUtil.getInstance().d("avgTime = "+v2 +" -- avgNum = "+day);
                        }
                    }
                    // Stay-up becomes the week's total divided by the number of flagged days.
                    if (v > 0) time_stup = time_stup / v;
                    if(day>0) v2 = v2/day;
                }
                setMutiData(v2, time_stup, times, sleepTimes);
            }else {
                // An unparsable response draws a single zero bar and zero summaries.
                setMutiData(0, 0, 0, new int[]{0});
            }
        }else if(callBack == 85){
            hideLoading();
            try {
                healthSleepVos = JSON.parseArray(result, SleepModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(healthSleepVos != null) {
                // syncData set startDate from startDateM, so getDaysOfMonth sizes one slot per
                // day, and only day indexes 0 to days − 1 are kept.
                int days = TimeUtil.getDaysOfMonth(startDate);
                int[] sleepTimes = new int[days];
                int[] step_times = new int[days];
                int time_stup = 0;
                int sleep_total = 0;
                int s_total = 0;
                int lastDay = 0;
                boolean dayRecorded = false;
                for (int i = 0; i < healthSleepVos.size(); i++) {
                    SleepModel healthSleepData = healthSleepVos.get(i);
                    if (healthSleepData.getStages() != null && healthSleepData.getStages().size() > 0) {
                        for (int j = 0; j < healthSleepData.getStages().size(); j++) {
                            SleepModel.StagesBean mData = healthSleepData.getStages().get(j);
                            String time;
                            // For one's own data the hour is read in the user's zone; another
                            // user's data uses timeStamp2Date, while the day index still uses the
                            // user's zone.
                            if(careeId == null) {
                                time = TimeUtil.timeStamp2Date2("" + mData.getTimestamp(), "HH:mm",userTimeZone);
                                LogUtil.getInstance().e("时间:" + time);
                            }else {
                                time = TimeUtil.timeStamp2Date("" + mData.getTimestamp(), "HH:mm");
                                LogUtil.getInstance().e("时间:" + time);
                            }
                            int h = Integer.parseInt(time.substring(0, 2));
                            int day1 = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(mData.getTimestamp(),userTimeZone));
                            // a new night starts: remember the total slept before it
                            if (dayRecorded && (h > 18 || day1 != lastDay)) {
                                s_total = sleep_total;
                                dayRecorded = false;
                            }
                            // Only types 2 and 3 count as sleep here, types 0 and 4 add to
                            // stay-up, and other types add nothing.
                            if (mData.getType_id()==0) {//sttup
                                time_stup += mData.getDuration_s();
                            }else if(mData.getType_id()==2){   //total
                                sleep_total += mData.getDuration_s();
                            }else if(mData.getType_id()==3){
                                sleep_total += mData.getDuration_s();
                            }else if(mData.getType_id()==4){
                                time_stup += mData.getDuration_s();
                            }
                            // The same baseline rule as the week view: the last morning stage of a
                            // night sets that day's seconds relative to the baseline.
                            if (h >= 0 && h <= 18) {
                                int current =  TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(mData.getTimestamp(),userTimeZone));
                                if (current >= 0 && current < days) {
                                    sleepTimes[current] = sleep_total - s_total;
                                    step_times[current] = time_stup;
                                    lastDay = current;
                                    dayRecorded = true;
                                }
                            }

                        }
                    }
                }
                int v = 0, v2 = 0, day = 0;
                int times = 0;
                // Averaging matches the week view but runs over days slots, and each night above
                // the goal adds one to times.
                if (healthSleepVos.size() > 0 && healthSleepVos.get(0).getStages() != null && healthSleepVos.get(0).getStages().size() > 0) {
                    for (int i = 0; i < days; i++) {
                        if(step_times[i]>0){
                            v++;
                        }
                        if (overSleepGoal(sleepTimes[i])) times++;
                        if(sleepTimes[i] > 0){
                            v2 += sleepTimes[i];
                            day++;
                        }
                    }
                    if (v > 0) time_stup = time_stup / v;
                    if (day > 0) v2 = v2 / day;
                }

                setMutiData(v2, time_stup, times, sleepTimes);
            }else {
                setMutiData(0, 0, 0, new int[]{0});
            }
        }else if(callBack == 86){
            hideLoading();

            try {
                healthSleepVos = JSON.parseArray(result, SleepModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(healthSleepVos!=null) {
                // te2 and te3 are the first and last days of the year in milliseconds. Their
                // whole-day difference plus half a day, rounded, gives the slot count: 364 days
                // apart gives 365 slots, and 365 days apart gives 366.
                long te2 = TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L;
                long te3 = TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L;
                int day = Math.round((te3 - te2) / 1000L / 60L / 60L / 24L + 0.5f);
                // sleep_month holds one value per zero-based month, and it is what the year bars
                // show; sleepTimes and step_times serve the per-night average and the stay-up
                // count.
                int[] sleep_month = new int[12];
                int[] sleepTimes = new int[day];
                int[] step_times = new int[day];
                int lastDay = 0;
                // month is the zero-based month last written into sleep_month, and countedDays is
                // the number of nights already credited to earlier months.
                int month = 0;
                int countedDays = 0;
                int time_stup = 0;
                int sleep_total = 0;
                boolean dayRecorded = false;
                int month_total = 0;
                int s_total = 0;
                for (int i = 0; i < healthSleepVos.size(); i++) {
                    SleepModel healthSleepData = healthSleepVos.get(i);
                    if (healthSleepData.getStages() != null) {
                        for (int j = 0; j < healthSleepData.getStages().size(); j++) {
                            SleepModel.StagesBean m_Data = healthSleepData.getStages().get(j);
                            String time ;
                            if(careeId == null) {
                                time = TimeUtil.timeStamp2Date2("" + m_Data.getTimestamp(), "HH:mm", userTimeZone);
                            }else {
                                time = TimeUtil.timeStamp2Date("" + m_Data.getTimestamp(), "HH:mm");
                            }
                            int h = Integer.parseInt(time.substring(0, 2));
                            int day1 = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(m_Data.getTimestamp(),userTimeZone));
                            // a new night starts: remember the total slept before it
                            if (dayRecorded && (h > 18 || day1 != lastDay)) {
                                s_total = sleep_total;
                                dayRecorded = false;
                            }
                            int currentCount;
                            // When a stage's month differs from month, the month just left is
                            // divided by the nights it added: nights so far minus countedDays,
                            // with zero replaced by one. For example, 3 nights totalling 81000 s
                            // before the first stage of the next month give 27000 s; the new
                            // stage's own night is not counted yet.
                            if (TimeUtil.getDateDetail(TimeUtil.TimestampToData(m_Data.getTimestamp(), userTimeZone), userTimeZone)[1] - 1 != month) {
                                // the month changed: average the previous month over its nights
                                currentCount = 0;
                                for (int k : sleepTimes) {
                                    if (k > 0)
                                        currentCount++;
                                }
                                if (currentCount > 0) {
                                    int divisor = currentCount - countedDays;
                                    if (divisor == 0) {
                                        divisor = 1;
                                    }
                                    sleep_month[month] = sleep_month[month] / divisor;
                                } else {
                                    // With no nights counted yet, the count carries over
                                    // unchanged, and the previous month keeps its total undivided.
                                    currentCount = countedDays;
                                }
                                // month_total restarts for the new month whether or not a division
                                // took place.
                                month_total = 0;
                            } else {
                                currentCount = countedDays;
                            }
                            if (m_Data.getType_id() == 0) {
                                time_stup += m_Data.getDuration_s();
                            } else if (m_Data.getType_id() == 2) {
                                sleep_total += m_Data.getDuration_s();
                            } else if (m_Data.getType_id() == 3) {
                                sleep_total += m_Data.getDuration_s();
                            } else if (m_Data.getType_id() == 4) {
                                time_stup += m_Data.getDuration_s();
                            } else if (m_Data.getType_id() == 5) {
                                sleep_total += m_Data.getDuration_s();
                            }
                            // Sleep stages starting after 20:59 or before 10:00 add to the month's
                            // running total, which is written into that stage's month, so the last
                            // such stage leaves the month's full total.
                            if (h > 20 || h < 10) {
                                if (m_Data.getType_id() == 2) {
                                    month_total += m_Data.getDuration_s();
                                } else if (m_Data.getType_id() == 3) {
                                    month_total += m_Data.getDuration_s();
                                } else if (m_Data.getType_id() == 5) {
                                    month_total += m_Data.getDuration_s();
                                }
                                // getDateDetail's month is one-based, hence the minus one; an
                                // index outside 0 to 11 is not written.
                                int mm = TimeUtil.getDateDetail(TimeUtil.TimestampToData(m_Data.getTimestamp(),userTimeZone),userTimeZone)[1] - 1;
                                if (mm >= 0 && mm < 12) {
                                    sleep_month[mm] = month_total;
                                    month = mm;
                                }
                            }
                            // Per-night seconds follow the same baseline rule as the week and
                            // month views, indexed by days since the startDate that syncData set
                            // for the year.
                            if (h >= 0 && h <= 18) {
                                int current = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(m_Data.getTimestamp(),userTimeZone));
                                if (current >= 0 && current < day) {
                                    sleepTimes[current] = sleep_total - s_total;
                                    step_times[current] = time_stup;
                                    lastDay = current;
                                    dayRecorded = true;
                                }
                            }
                            // countedDays changes only at a month switch, where it becomes the
                            // night count at that moment.
                            countedDays = currentCount;
                        }
                    }
                }
                // After the loop, the last month written is divided by its own nights in the same
                // way, since no later month change divided it.
                int nights = 0;
                for(int k : sleepTimes){
                    if(k>0)
                        nights++;
                }
                if(nights >0 ){
                    int divisor = nights - countedDays;
                    if (divisor == 0) {
                        divisor = 1;
                    }
                    sleep_month[month] /= divisor;
                }
                int avgTime;
                int times;
                // Here a night adds to times only when it is non-zero; the average and stay-up
                // follow the same rules as the week view.
                if (healthSleepVos.size() > 0 && healthSleepVos.get(0).getStages() != null && healthSleepVos.get(0).getStages().size() > 0) {
                    avgTime = 0;
                    int v2 = 0;
                    times = 0;
                    int v = 0;
                    for (int i = 0; i < day; i++) {
                        if(step_times[i]>0){
                            v2++;
                        }
                        if(sleepTimes[i] > 0){
                            avgTime += sleepTimes[i];
                            v++;
                            if (overSleepGoal(sleepTimes[i])) times++;
                        }
                    }
                    if(v != 0)
                        avgTime = avgTime/v;

                    if(v2 != 0)
                        time_stup = time_stup/v2;
                } else {
                    avgTime = 0;
                    times = 0;
                }
                // The year bars show the twelve monthly averages, while the summary texts come
                // from the per-night values.
                setMutiData(avgTime,time_stup,times,sleep_month);
            } else {
                setMutiData(0, 0, 0, new int[]{0});
            }
        }

    }
}
