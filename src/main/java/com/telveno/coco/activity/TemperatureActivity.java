/*
 * Shows a user's temperature history for a chosen day, week, month or year, and pulls the
 * statistics for each period from a REST service. Tab clicks, arrow clicks and date-picker results
 * update the shared dateUnit and startDate fields. refreshDate then rebuilds the axis formatter,
 * marker, header text and right-arrow state before it starts a load. Loads go through syncData,
 * which for devices other than "BT1" runs only after a streams/sync POST succeeds, and UpdateUI
 * sorts the reply by request code 83 to 86. The day view feeds a minute-based LineChart through
 * setData, the other views feed a CandleStickChart through setDataMutil, and all date boundaries
 * are computed in userTimeZone.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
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
import com.telveno.coco.model.TemperatureModel;
import com.telveno.coco.model.TemperurateInfo;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.HeartRateBarMarkerView;
import com.telveno.coco.view.TemperatureBarMarkerView;
import com.telveno.coco.view.TemperatureMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;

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
 * Registers itself as the listener for clicks, long clicks, bottom drags and chart selections, so
 * initEvent passes this instance everywhere; of these four, only the click handler changes state.
 */
public class TemperatureActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnChartValueSelectedListener {


    /**
     * Decorative icons shown only alongside the candle chart; switchTab hides all four for the day
     * view and shows them for the other tabs.
     */
    private  ImageView ivRing1;
    private  ImageView ivRing2;
    private  ImageView ivLine1;
    private ImageView ivLine2;
    /**
     * Containers for the line chart (day view) and the candle chart (week, month and year);
     * switchTab keeps one of them visible and the other gone.
     */
    private LinearLayout llHRLine;
    private LinearLayout llHRCandle;
    private ImageView selectDateLeft;
    private ImageView selectDateRight;
    private TextView tabDateDay;
    private TextView tabDateWeek;
    private TextView tabDateMonth;
    private TextView tabDateYear;
    private TextView tvDate;
    private TextView temperatureAvgDay ;
    private TextView temperatureMaxDay ;
    private TextView temperatureMinDay ;
    private TextView temperatureAvgSleep ;
    /**
     * startDate is the period being shown; the D, W, M and Y copies remember each tab's last
     * position. Month and year requests read startDateM and startDateY directly, so those copies
     * must move together with startDate.
     */
    private Date startDate;
    private Date startDateD;
    private Date startDateW;
    private Date startDateM;
    private Date startDateY;
    /**
     * Start of the period after the one shown; refreshDate compares it with now in userTimeZone to
     * grey out and disable the right arrow when it lies in the future.
     */
    private Date nextDate;
    private Date selectdate;
    private LineChart temperatureLineChart;
    private CandleStickChart temperatureBarChart;
    private final RectF onValueSelectedRectF = new RectF();
    /**
     * Request code handed to toActivity when opening DatePickerWindow and matched in
     * onActivityResult to read the picked date.
     */
    private static final int REQUEST_TO_DATE_PICKER = 0x0A;
    /**
     * Period type: 0 day, 1 week, 2 month, 3 year. refreshDate, selectDate, syncData and the
     * stream-sync request each branch on it, and any value other than 0, 1 or 2 takes the year
     * branch.
     */
    private int dateUnit = 0;
    /**
     * Header text built by refreshDate; setData and setDataMutil write it to tvDate again when
     * data arrives.
     */
    private String dateStr = "";
    private String deviceName;
    /**
     * Header suffix, used only when careeId is set and this value is non-empty.
     */
    private String timeZone = "";
    /**
     * Unit extra from the intent. setData tests it for equality with "Imperial" and treats a null
     * or empty value the same as "Imperial"; setDataMutil uses isImperial instead.
     */
    private String unit = "";
    /**
     * Set in onResume when unit contains "Imperial"; nothing in this class resets it to false. It
     * drives the axis defaults, padding and conversion in setDataMutil.
     */
    private boolean isImperial = false;
    /**
     * Zone ID used for every date boundary, range timestamp and reading conversion; it starts as
     * the device zone and getUserLocation replaces it with the last non-empty zone from the user
     * record.
     */
    public String userTimeZone = TimeZone.getDefault().getID();
    private static final String TAG = "TemperatureActivity";
    /**
     * Builds the launch intent; the device extra chooses between querying stats directly ("BT1")
     * and first posting a stream sync, and the unit extra picks the display scale.
     */
    public static Intent createIntent(Context context,String deviceName, String unit) {
        return new Intent(context, TemperatureActivity.class).putExtra("device", deviceName).putExtra("unit", unit);
    }

    /**
     * Same as the two-argument form, plus carId stored under the key from getPageCareeId; onCreate
     * reads it back into careeId, which then selects that user in every request URL and enables
     * the zone lookup.
     */
    public static Intent createIntent(Context context,String carId,String deviceName, String unit) {
        return new Intent(context, TemperatureActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), carId).putExtra("device", deviceName).putExtra("unit", unit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperurate);
        careeId=getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        deviceName = getIntent().getStringExtra("device");
        unit = getIntent().getStringExtra("unit");
        // Views and chart setup must exist before initData, because initData can call refreshDate
        // straight away; listeners are attached last.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tabDateDay = findView(R.id.tab_date_day);
        tabDateWeek = findView(R.id.tab_date_week);
        tabDateMonth = findView(R.id.tab_date_month);
        tabDateYear = findView(R.id.tab_date_year);
        selectDateLeft = findView(R.id.select_date_left);
        selectDateRight = findView(R.id.select_date_right);
        tvDate = findView(R.id.tv_date);
        ivRing1=findView(R.id.iv_ring1);
        ivRing2=findView(R.id.iv_ring2);
        ivLine1=findView(R.id.iv_line1);
        ivLine2=findView(R.id.iv_line2);
        temperatureAvgDay = findView(R.id.tv_heart_rate_avg_day);
        temperatureAvgSleep = findView(R.id.tv_heart_rate_avg_sleep);
        temperatureMaxDay = findView(R.id.tv_heart_rate_max_day);
        temperatureMinDay = findView(R.id.tv_heart_rate_min_day);
        llHRLine = findView(R.id.ll_heartrate_linechart);
        llHRCandle = findView(R.id.ll_heartrate_candlestickchart);

        temperatureLineChart = findView(R.id.mp_linechart_heartrate);
        // Values and markers may draw past the content rect, so points at the edge of the visible
        // window are not cut off.
        temperatureLineChart.setClipValuesToContent(false);
        // 图表 - 描述
        temperatureLineChart.getDescription().setEnabled(false);
        // 触摸
        temperatureLineChart.setPinchZoom(false);
        // 背景色
        temperatureLineChart.setDrawGridBackground(false);
        // 放大缩小
        temperatureLineChart.setScaleEnabled(false);
        // X轴的数据格式化
        DateXAxisValueFormatter dateXAxisValueFormatter = new DateXAxisValueFormatter(temperatureLineChart);
        // X轴的属性
        XAxis xLineAxis = temperatureLineChart.getXAxis();
        xLineAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLineAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        // Starting axis setup only; setData replaces the formatter, label count, range and hourly
        // limit lines whenever day data arrives.
        xLineAxis.setLabelCount(6, false);
        xLineAxis.setValueFormatter(dateXAxisValueFormatter);
        xLineAxis.setDrawGridLines(false);
        xLineAxis.enableGridDashedLine(10f, 10f, 0f);

        // Y轴的左边的属性
        YAxis yLineLeftAxis = temperatureLineChart.getAxisLeft();
        yLineLeftAxis.setLabelCount(4, false);
        yLineLeftAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        // setData turns this off and sets explicit bounds around the day's readings, so this
        // starting range holds only before any data is drawn.
        yLineLeftAxis.setStartAtZero(true);
        // Y轴的右边的属性
        YAxis yLineRightAxis = temperatureLineChart.getAxisRight();
        yLineRightAxis.setEnabled(false);

        // 图例
        Legend lLineDesc = temperatureLineChart.getLegend();
        lLineDesc.setEnabled(false);

        // Candle chart used by the week, month and year views; refreshDate resets its X range and
        // formatter for each of them.
        temperatureBarChart = findView(R.id.mp_candlestickchart_heartrate);
        temperatureBarChart.setClipValuesToContent(false);
        // 图表 - 描述
        temperatureBarChart.getDescription().setEnabled(false);
        // 触摸
        temperatureBarChart.setPinchZoom(false);

        // 背景色
        temperatureBarChart.setDrawGridBackground(false);

        // 放大缩小
        temperatureBarChart.setScaleEnabled(false);
        // Placeholder formatter; refreshDate swaps in a week, day-of-month or month formatter
        // before any candle data is shown.
        DateXAxisValueFormatter dateXAxisValueFormatter1 = new DateXAxisValueFormatter(temperatureBarChart);
        // X轴的属性
        XAxis xBarAxis = temperatureBarChart.getXAxis();
        xBarAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xBarAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        xBarAxis.setLabelCount(6, false);
        xBarAxis.setValueFormatter(dateXAxisValueFormatter1);
        xBarAxis.enableGridDashedLine(10f, 10f, 0f);

        // Y轴的左边的属性
        YAxis yBarLeftAxis = temperatureBarChart.getAxisLeft();
        // setDataMutil sets explicit Y bounds on this axis on every load.
        yBarLeftAxis.setLabelCount(3, false);
        yBarLeftAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        yBarLeftAxis.setStartAtZero(true);

        // Y轴的右边的属性
        YAxis yBarRightAxis = temperatureBarChart.getAxisRight();
        yBarRightAxis.setEnabled(false);

        // 图例
        Legend lBarDesc = temperatureBarChart.getLegend();
        lBarDesc.setEnabled(false);
    }

    @Override
    public void initData() {
        // All five period dates start at the device's current time; getUserLocation resets them to
        // now in the fetched zone when it runs.
        Date now = Calendar.getInstance().getTime();
        startDateY = now;
        startDateM = now;
        startDateW = now;
        startDateD = now;
        startDate = now;
        // With no careeId the page loads at once in the device zone. With careeId, only a "BT1"
        // device starts a load from here, and it first fetches the user's zone; other devices load
        // nothing until a tab or arrow is clicked.
        if(TextUtils.isEmpty(careeId)){
            refreshDate();
        }else if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")) {
            if (careeId != null) {//获取看护者时区
                getUserLocation();
            }else{
                syncData();
            }
        }
    }

    @Override
    public void initEvent() {
        // Only the line chart reports selections, and onValueSelected just logs them; the candle
        // chart shows values through its marker view.
        temperatureLineChart.setOnChartValueSelectedListener(this);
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
        // Tabs, arrows and the date text share one handler; a click on any other view does
        // nothing.
        if (id == R.id.tab_date_day || id == R.id.tab_date_week || id == R.id.tab_date_month || id == R.id.tab_date_year) {
            switchTab(v.getId());
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) {
            selectDate(v.getId());
        } else if (id == R.id.tv_date) {
            // The picker opens only in the day and week views; taps on the date text are ignored
            // for month and year.
            if (dateUnit == 0 || dateUnit == 1) {
                // Today in userTimeZone is passed as the picker's upper bound and startDate as its
                // preselected value; the lower bound is fixed.
                int[] maxDate = TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone));
                int[] selectedDate = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(context, new int[]{1971, Calendar.JANUARY, 1}, maxDate, selectedDate);
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current period untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> _selectedDate = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // Needs year, month and day; a shorter or missing list is ignored.
                    if (_selectedDate == null || _selectedDate.size() < 3) {
                        break;
                    }
                    int[] selectedDate = new int[_selectedDate.size()];
                    for (int i = 0; i < _selectedDate.size(); i++) {
                        selectedDate[i] = _selectedDate.get(i);
                    }
                    // The picker month is zero-based, so year Y with month 0 and day 5 becomes
                    // "Y-1-5 00:00:00", which str2Date2 reads as midnight in userTimeZone.
                    String str = selectedDate[0] + "-" + (selectedDate[1] + 1) + "-" + selectedDate[2] + " 00:00:00";
                    Date curDate = TimeUtil.str2Date2(str,userTimeZone);
                    // A pick later than now in userTimeZone shows a toast and keeps the previous
                    // period.
                    if (TimeUtil.isAfter(curDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                        showShortToast(R.string.tips_date_max_around);
                        break;
                    }
                    // Only the day and week copies change, matching the two views that open the
                    // picker; for a week, refreshDate then snaps startDate back to the Sunday
                    // returned by getLastSunday.
                    if (dateUnit == 0) {
                        startDateD = curDate;
                        startDate = curDate;
                    } else if (dateUnit == 1) {
                        startDateW = curDate;
                        startDate = curDate;
                    }
                    refreshDate();
                }
                break;
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Debug logging only; selecting a point changes no state.
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + (temperatureLineChart.getLowestVisibleX()) + ", high: " + (temperatureLineChart.getHighestVisibleX()));
        Log.i("MIN MAX", "xMin: " + temperatureLineChart.getXChartMin() + ", xMax: " + temperatureLineChart.getXChartMax() + ", yMin: " + temperatureLineChart.getYChartMin() + ", yMax: " + temperatureLineChart.getYChartMax());
    }

    /**
     * 点击表外区域或没有图表数据，此方法会被调用
     */
    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onReturnClick(View v) {
        // The return control closes the screen directly.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void switchTab(int id) {
        // Every tab is first reset to the unselected style, and the layout to the candle chart
        // with its icons, so each branch below applies only what differs.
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

        // The day tab is the only one that uses the line chart, so it swaps the layouts and hides
        // the four candle-only icons.
        if (id == R.id.tab_date_day) {
            llHRLine.setVisibility(View.VISIBLE);
            llHRCandle.setVisibility(View.GONE);
            ivLine1.setVisibility(View.GONE);
            ivLine2.setVisibility(View.GONE);
            ivRing1.setVisibility(View.GONE);
            ivRing2.setVisibility(View.GONE);
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            // Restoring the tab's saved date lets each period type keep its own position across
            // switches; refreshDate then rebuilds the view and starts a load.
            startDate = startDateD;
        } else if (id == R.id.tab_date_week) {
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateW;
        } else if (id == R.id.tab_date_month) {
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateM;
        } else if (id == R.id.tab_date_year) {
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateY;
        }
        refreshDate();
    }

    private void selectDate(int id) {
        int direction;
        // Left moves one period back and right one period forward; the sign is reused by the day,
        // month and year steps below.
        if (id == R.id.select_date_left) {
            direction = -1;
        } else {
            direction = +1;
        }
        Date curDate;
        // 由于显示日期应该是00:00到23:59分，一周为00:00:00 周日到23:59:59周六的数据
        if (dateUnit == 0) {
            // A day step moves one calendar day through moveDateDay and records the result as the
            // day tab's position.
            curDate = TimeUtil.moveDateDay(startDate, direction);
            startDateD = curDate;
        } else if (dateUnit == 1) {
            // A week moves by seven days in either direction, which keeps the same weekday;
            // refreshDate realigns startDate to the Sunday anyway.
            int step = (id == R.id.select_date_left) ? -7 : 7;
            curDate = TimeUtil.moveDateDay(startDate, step);
            startDateW = curDate;
        } else if (dateUnit == 2) {
            // Months and years step by one unit through moveDateMonth and moveDateYear.
            curDate = TimeUtil.moveDateMonth(startDate, direction);
            startDateM = curDate;
        } else {
            curDate = TimeUtil.moveDateYear(startDate, direction);
            startDateY = curDate;
        }
        // A step into the future is rejected before startDate and the chart change; refreshDate
        // has normally disabled the right arrow already in that case.
        if (TimeUtil.isAfter(curDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }
        startDate = curDate;
        refreshDate();
    }

    /**
     * Rebuilds the header text, X-axis formatter, marker and right-arrow state for the current
     * dateUnit, then starts a load. Every branch ends in a request, so each call costs a network
     * round trip.
     */
    private void refreshDate() {
        // array holds the year, the 1-based month, the day of month and a Calendar day-of-week
        // constant, as the indexing below reads it; month 3 picks MONTH_NAMES_SHORT[2].
        int[] array = TimeUtil.getDateWeekDetail(startDate);
        String month = TimeUtil.Day.MONTH_NAMES_SHORT[array[1] - 1];   // 月份
        String curDate = String.valueOf(array[2]);                  // 日份数字
        String year = String.valueOf(array[0]);                     // 年份
        if (dateUnit == 0) {
            // A fresh formatter and marker are attached on every day refresh; the marker also
            // receives the chart and the unit.
            DateXAxisValueFormatter dateXAxisValueFormatter = new DateXAxisValueFormatter(temperatureLineChart);
            TemperatureMarkerView mv = new TemperatureMarkerView(this, dateXAxisValueFormatter,temperatureLineChart,unit);
            mv.setChartView(temperatureLineChart);
            temperatureLineChart.setMarker(mv);
            // The day difference between the shown day and now in userTimeZone picks the wording:
            // 0 means today, 1 means yesterday. Both relative labels are used only when careeId is
            // null; otherwise the weekday form is shown.
            int dayDiff = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            selectdate=startDate;
            if (dayDiff == 0&&careeId==null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.today) + String.format(", %s/%s", month, curDate);
                } else {
                    dateStr = getString(R.string.today) + String.format(", %s %s", month, curDate);
                }
            } else if (dayDiff == 1&&careeId==null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", month, curDate);
                } else {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", month, curDate);
                }
            } else {
                // curWeek is a Calendar constant with Sunday as 1, so DAY_OF_WEEK_NAMES[curWeek -
                // 1] maps Sunday to index 0.
                int curWeek = array[3];
                if (Utils.isZh(getActivity())) {
                    if (curWeek == Calendar.MONDAY) {
                        dateStr = String.format("%s %s/%s", "周一", month, curDate);
                    } else {
                        dateStr = String.format("%s/%s", month, curDate);
                    }
                } else {
                    dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[curWeek - 1], month, curDate);
                }
            }
            // The right arrow is disabled when the day after startDate lies after now, so the
            // arrow greys out on the current day.
            nextDate = TimeUtil.moveDateDay(startDate, 1);
            if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // Only "BT1" devices query stats directly; any other device first posts a stream sync,
            // which calls syncData on success.
            if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }
        } else if (dateUnit == 1) {
            // The week view spans X from -0.5 to 6.5, so seven slots, Sunday at 0 through Saturday
            // at 6, sit centred with half a slot of margin.
            WeekXAxisValueFormatter weekXAxisValueFormatter = new WeekXAxisValueFormatter(temperatureBarChart);
            XAxis xBarAxis = temperatureBarChart.getXAxis();
            xBarAxis.setAxisMinimum(-.5f);
            xBarAxis.setAxisMaximum(6.5f);
            xBarAxis.setValueFormatter(weekXAxisValueFormatter);

            // Marker for the candle chart; it shares the week formatter with the axis.
            TemperatureBarMarkerView mv = new TemperatureBarMarkerView(this, weekXAxisValueFormatter);
            mv.setChartView(temperatureBarChart);
            temperatureBarChart.setMarker(mv);

            // startDate is overwritten with the week's Sunday, so the range requests and
            // UpdateUI's day-offset binning both start from that day; Saturday is six days later.
            Date curWeekDate = TimeUtil.getLastSunday(startDate);
            Date endWeekDate = TimeUtil.moveDateDay(curWeekDate, 6);
            startDate = curWeekDate;
            int[] curWeekDateArray = TimeUtil.getDateWeekDetail(curWeekDate);
            int[] endCurWeekDateArray = TimeUtil.getDateWeekDetail(endWeekDate);
            String curWeekMonth = TimeUtil.Day.MONTH_NAMES_SHORT[curWeekDateArray[1] - 1];
            String curWeekDate_ = String.valueOf(curWeekDateArray[2]);
            if (Utils.isZh(getActivity())) {
                // Chinese labels mark the current week by comparing TimeUtil.getWeek of the Sunday
                // with that of now; the English form always shows the bare range.
                int weekSpace = TimeUtil.getWeek(curWeekDate) - TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                boolean isInThisWeek = weekSpace == 0;
                if (isInThisWeek) {
                    dateStr = String.format("本周，%s/%s - %s/%s", curWeekMonth, curWeekDate_,
                            TimeUtil.Day.MONTH_NAMES_SHORT[endCurWeekDateArray[1] - 1], endCurWeekDateArray[2]);
                }else
                {
                    dateStr = String.format("%s/%s - %s/%s", curWeekMonth, curWeekDate_,
                            TimeUtil.Day.MONTH_NAMES_SHORT[endCurWeekDateArray[1] - 1], endCurWeekDateArray[2]);
                }
            } else {
                dateStr = String.format("%s %s - %s %s",
                        TimeUtil.Day.MONTH_NAMES_SHORT[curWeekDateArray[1] - 1],
                        curWeekDateArray[2],
                        TimeUtil.Day.MONTH_NAMES_SHORT[endCurWeekDateArray[1] - 1],
                        endCurWeekDateArray[2]);
            }
            // The next week starts seven days after the Sunday; if that lies after now, the right
            // arrow is disabled.
            nextDate = TimeUtil.moveDateDay(startDate, 7);
            if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }

            if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }

        } else if (dateUnit == 2) {
            // Month view: one candle slot per day, indexed from 0 for the 1st.
            DayXAxisValueFormatter dayXAxisValueFormatter = new DayXAxisValueFormatter(temperatureBarChart);
            XAxis xBarAxis = temperatureBarChart.getXAxis();
            xBarAxis.setLabelCount(6, false);
            int dayofMonth = TimeUtil.getDaysOfMonth(startDate);
            xBarAxis.setAxisMinimum(-.5f);
            // The axis ends half a slot after the last day: a 30-day month gives 29.5, so slots 0
            // to 29 are centred.
            xBarAxis.setAxisMaximum(Float.valueOf(String.valueOf(dayofMonth - .5f)));

            HeartRateBarMarkerView mv = new HeartRateBarMarkerView(this, dayXAxisValueFormatter);
            mv.setChartView(temperatureBarChart);
            temperatureBarChart.setMarker(mv);

            xBarAxis.setValueFormatter(dayXAxisValueFormatter);
            // Chinese labels add a current-month prefix when startDate's month number equals the
            // month number of now in userTimeZone.
            String curMonth = TimeUtil.Day.MONTH_NAMES_SHORT[array[1] - 1];
            if (Utils.isZh(getActivity())) {
                if (TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone)) == array[1]) {
                    dateStr = String.format("本月，%s", curMonth);
                } else {
                    dateStr = curMonth;
                }
            } else {
                dateStr = curMonth;
            }

            // Builds the first day of the shown month as yyyy-MM-dd with a zero-padded month, so
            // month 3 gives "-03-01", then moves one month on to find the start of the next
            // period.
            String makeMonth = TimeUtil.getYear(startDate) + "-" + (TimeUtil.getMonth(startDate)<10 ? "0" : "") + TimeUtil.getMonth(startDate) + "-01";
            try {
                nextDate = TimeUtil.moveDateMonth(TimeUtil.parseDate(makeMonth), 1);
                if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                // On a parse failure the right arrow keeps its previous state; the load below
                // still runs.
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }

        } else {
            // Year view: twelve month slots, 0 for January through 11 for December, framed by -0.5
            // and 11.5.
            YearXAxisValueFormatter monthXAxisValueFormatter = new YearXAxisValueFormatter(temperatureBarChart);
            XAxis xBarAxis = temperatureBarChart.getXAxis();
            xBarAxis.setLabelCount(6, false);
            xBarAxis.setAxisMinimum(-.5f);
            xBarAxis.setAxisMaximum(11.5f);

            xBarAxis.setValueFormatter(monthXAxisValueFormatter);

            HeartRateBarMarkerView mv = new HeartRateBarMarkerView(this, monthXAxisValueFormatter);
            mv.setChartView(temperatureBarChart);
            temperatureBarChart.setMarker(mv);
            dateStr = year;
            try {
                // The next period starts on the first day of the following year; if that is after
                // now, the right arrow is disabled.
                String dateV = TimeUtil.getYear(startDate) + "-01-01";
                nextDate = TimeUtil.moveDateYear(TimeUtil.parseDate(dateV), 1);
                if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if(!TextUtils.isEmpty(deviceName)&&deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }
        }
        // The zone suffix is added only when careeId is set and timeZone is non-empty; setData and
        // setDataMutil later rewrite tvDate from dateStr without it.
        if(careeId!=null&&timeZone!=null&&!timeZone.equals("")) {
            tvDate.setText(dateStr+", " +timeZone);
        }else{
            tvDate.setText(dateStr);
        }
    }

   //折线图
ArrayList<Entry> values = new ArrayList<>();
    //蜡烛图
    ArrayList<CandleEntry> valuesBar = new ArrayList<>();
    /**
     * Draws one day on the line chart from info, where null means no data. It rebuilds the Y
     * range, the X axis of minutes 0 to 1440 with hourly lines, the scroll position, the four
     * summary texts and the line data set. The chart's existing data set is reused when present.
     */
    @SuppressLint("DefaultLocale")
    private void setData(TemperurateInfo info) {
        // isSheShi marks a day minimum below 40; it chooses which ToolUtil conversion, if any, is
        // applied to the Y bounds.
        boolean isSheShi = false;
        if(info!=null){
            if(info.getPoHeartDayMin()<40){
                isSheShi =true;
            }
        }
        YAxis yLineLeftAxis = temperatureLineChart.getAxisLeft();
        yLineLeftAxis.setLabelCount(4, false);
        yLineLeftAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        // Bounds are set explicitly below, so the axis no longer has to include zero.
        yLineLeftAxis.setStartAtZero(false);
        if (info!=null&&info.getPoHeartData().size()>0) {
            // A non-empty unit other than "Imperial" pads the bounds by 1; otherwise, including a
            // null or empty unit, they are padded by 5. Example: a non-Imperial day with min 36.2,
            // max 37.4 and isSheShi set gives an axis of 35.2 to 38.4.
            if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                if(isSheShi){
                    yLineLeftAxis.setAxisMinimum((float)info.getPoHeartDayMin() - 1);
                    yLineLeftAxis.setAxisMaximum((float)info.getPoHeartDayMax() + 1);
                }else{
                    yLineLeftAxis.setAxisMinimum((float) (ToolUtil.formathuatosheshi(info.getPoHeartDayMin()) - 1));
                    yLineLeftAxis.setAxisMaximum((float) (ToolUtil.formathuatosheshi(info.getPoHeartDayMax()) + 1));
                }
            }else{
                if(isSheShi) {
                    yLineLeftAxis.setAxisMinimum((float) (ToolUtil.formatsheshitohua(info.getPoHeartDayMin()) - 5));
                    yLineLeftAxis.setAxisMaximum((float) (ToolUtil.formatsheshitohua(info.getPoHeartDayMax()) + 5));
                }else{
                    yLineLeftAxis.setAxisMinimum((float)info.getPoHeartDayMin() - 5);
                    yLineLeftAxis.setAxisMaximum((float)info.getPoHeartDayMax() + 5);
                }
            }
            TestXAxisvalueFormater testXAxisvalueFormater = new TestXAxisvalueFormater();
            XAxis xLineAxis = temperatureLineChart.getXAxis();
            // X values are minutes since midnight, 0 to 1440, and up to 1440 labels are requested
            // for TestXAxisvalueFormater.
            xLineAxis.setLabelCount(24 * 60, false);
            xLineAxis.setAxisMinimum(0f);
            xLineAxis.setAxisMaximum(24 * 60);
            xLineAxis.removeAllLimitLines();
            // Adds 24 dashed lines at 60, 120 and so on up to 1440, one per hour boundary;
            // removeAllLimitLines above keeps reloads from stacking them.
            for (int i = 1; i < 25; i++) {
                LimitLine limitLine = new LimitLine(60f * i, "");
                limitLine.setLineColor(Color.parseColor("#c6c6c6"));
                limitLine.enableDashedLine(10f, 8f, 0);
                xLineAxis.addLimitLine(limitLine);

            }
            xLineAxis.setValueFormatter(testXAxisvalueFormater);
            // The factor-0 zoom resets the horizontal scale so that repeated loads do not
            // compound. Factor 6 then shows a sixth of the day: 240 minutes, or four hours.
            temperatureLineChart.zoom(0.0f, 1, 0, 0);
            temperatureLineChart.zoom(6.0f, 1, 0, 0);
            // Only today's view scrolls. The current hour in userTimeZone is computed first, then
            // replaced by the hour of the last reading, because info is non-null in this branch.
            if (TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone)) == 0) {
                Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZone));
                int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
                if (info!=null) {
                    currentCalendar.setTimeInMillis(info.getPoHeartData().get(info.getPoHeartData().size()-1).getTimestamp());
                    currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
                }
                float xOff = currentHour * 60f;
                // Scrolling happens only after hour 4. Hour 14 gives xOff 840 and moves the left
                // edge to 720, so the 240-minute window spans 12:00 to 16:00 with that hour in the
                // middle.
                if(xOff >240f){
                    temperatureLineChart.moveViewToX(xOff-120);
                }
            }
        } else {
            // Without readings the axis falls back to a 0 to 24 range with the date formatter and
            // no hour lines, and the zoom is reset.
            DateXAxisValueFormatter dateXAxisValueFormatter = new DateXAxisValueFormatter(temperatureLineChart);
            XAxis xLineAxis = temperatureLineChart.getXAxis();
            xLineAxis.removeAllLimitLines();
            xLineAxis.setLabelCount(6, false);
            xLineAxis.setAxisMinimum(0);
            xLineAxis.setAxisMaximum(24);
            xLineAxis.setValueFormatter(dateXAxisValueFormatter);
            temperatureLineChart.zoom(0.0f, 1, 0, 0);
        }
        YAxis yLineRightAxis = temperatureLineChart.getAxisRight();
        yLineRightAxis.setEnabled(false);
        tvDate.setText(dateStr);

        // values is a field reused across loads and emptied here before it is refilled.
        values.removeAll(values);
        if (info!=null&&info.getPoHeartData() != null) {
            // The chart's tag holds info for any code that reads it back from the chart.
            temperatureLineChart.setTag(info);
            for (int i = 0; i < info.getPoHeartData().size(); i++) {
                // Each reading's timestamp is formatted in userTimeZone as "yyyy-MM-dd HH:mm".
                // Characters 11–12 are the hour and 14–15 the minute, so a reading formatted with
                // "09" and "30" there lands at x = 570.
                String poHeartDate = TimeUtil.timeStamp2Date2(String.valueOf(info.getPoHeartData().get(i).getTimestamp()), "yyyy-MM-dd HH:mm",userTimeZone);
                String month = poHeartDate.substring(11, 13);
                String day = poHeartDate.substring(14, 16);
                int hoursOfDay = Integer.parseInt(month);
                int mins = Integer.parseInt(day);
                // For each reading, values above 50 on the non-Imperial branch, or below 50 on the
                // other branch, are converted through ToolUtil; all other readings are plotted
                // unchanged.
                if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                    if (info.getPoHeartData().get(i).getDetails() >50) {
                        values.add(new Entry(hoursOfDay * 60 + mins, (float) ToolUtil.formathuatosheshi((float) info.getPoHeartData().get(i).getDetails())));
                    } else {
                        values.add(new Entry(hoursOfDay * 60 + mins, (float) info.getPoHeartData().get(i).getDetails()));
                    }
                } else {
                    if (info.getPoHeartData().get(i).getDetails() <50) {
                        values.add(new Entry(hoursOfDay * 60 + mins, ToolUtil.formatsheshitohua ((float) info.getPoHeartData().get(i).getDetails())));
                    } else {
                        values.add(new Entry(hoursOfDay * 60 + mins, (float) info.getPoHeartData().get(i).getDetails()));
                    }
                }
            }
            // Each summary field shows "-" when its value is not positive; otherwise it shows one
            // decimal after a conversion through ToolUtil chosen by a threshold of 50.
            if (info.getPoHeartDayAvg() > 0) {
                if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                    if (info.getPoHeartDayAvg() >50) {
                        temperatureAvgDay.setText(String.format("%.1f", ToolUtil.formathuatosheshi(info.getPoHeartDayAvg())));
                    } else {
                        temperatureAvgDay.setText(String.format("%.1f", info.getPoHeartDayAvg()));
                    }
                } else {
                    if (info.getPoHeartDayAvg()> 50) {
                        temperatureAvgDay.setText(String.format("%.1f", info.getPoHeartDayAvg()));
                    } else {
                        temperatureAvgDay.setText(String.format("%.1f", ToolUtil.formatsheshitohua(info.getPoHeartDayAvg())));
                    }
                }
            } else {
                temperatureAvgDay.setText("-");
            }

            if (info.getPoHeartSleepAvg() > 0) {
                if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                    if (info.getPoHeartDayAvg() >50) {
                        temperatureAvgSleep.setText(String.format("%.1f", ToolUtil.formathuatosheshi(info.getPoHeartSleepAvg())));
                    } else {
                        temperatureAvgSleep.setText(String.format("%.1f", info.getPoHeartSleepAvg()));
                    }
                } else {
                    if (info.getPoHeartSleepAvg()> 50) {
                        temperatureAvgSleep.setText(String.format("%.1f", info.getPoHeartSleepAvg()));
                    } else {
                        temperatureAvgSleep.setText(String.format("%.1f", ToolUtil.formatsheshitohua(info.getPoHeartSleepAvg())));
                    }
                }
            } else {
                temperatureAvgSleep.setText("-");
            }
            if (info.getPoHeartDayMax() > 0) {
                if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                    if (info.getPoHeartDayAvg() >50) {
                        temperatureMaxDay.setText(String.format("%.1f", ToolUtil.formathuatosheshi(info.getPoHeartDayMax())));
                    } else {
                        temperatureMaxDay.setText(String.format("%.1f", info.getPoHeartDayMax()));
                    }
                } else {
                    if (info.getPoHeartDayMax()> 50) {
                        temperatureMaxDay.setText(String.format("%.1f", info.getPoHeartDayMax()));
                    } else {
                        temperatureMaxDay.setText(String.format("%.1f", ToolUtil.formatsheshitohua(info.getPoHeartDayMax())));
                    }
                }
            } else {
                temperatureMaxDay.setText("-");
            }

            if (info.getPoHeartDayMin() > 0) {
                if (!TextUtils.isEmpty(unit) && !unit.equals("Imperial")) {
                    if (info.getPoHeartDayAvg() >50) {
                        temperatureMinDay.setText(String.format("%.1f", ToolUtil.formathuatosheshi(info.getPoHeartDayMin())));
                    } else {
                        temperatureMinDay.setText(String.format("%.1f", info.getPoHeartDayMin()));
                    }
                } else {
                    if (info.getPoHeartDayMin()> 50) {
                        temperatureMinDay.setText(String.format("%.1f", info.getPoHeartDayMin()));
                    } else {
                        temperatureMinDay.setText(String.format("%.1f", ToolUtil.formatsheshitohua(info.getPoHeartDayMin())));
                    }
                }
            } else {
                temperatureMinDay.setText("-");
            }

        }else{
            // Without info, all four summary texts show "-", and the emptied values list clears
            // the line.
            temperatureAvgDay.setText("-");
            temperatureAvgSleep.setText("-");
            temperatureMaxDay.setText("-");
            temperatureMinDay.setText("-");
        }



        // If the chart already has a data set, its values are replaced and both the data and the
        // chart are notified; otherwise a styled set is built once and reused by later loads.
        if (temperatureLineChart.getData() != null && temperatureLineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) temperatureLineChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            temperatureLineChart.getData().notifyDataChanged();
            temperatureLineChart.notifyDataSetChanged();
            temperatureLineChart.invalidate();
        } else {
            LineDataSet set1;
            set1 = new LineDataSet(values, "Heart rate line chart");
            set1.setDrawIcons(false);
            // setColors with a context treats the ints as color resource IDs and resolves them.
            set1.setColors(new int[]{R.color.chart_line_stroke_orange}, context);
            set1.setDrawFilled(true);
            set1.setLineWidth(3.0f);
            set1.setDrawCircles(false);
            set1.setCircleColor(ContextCompat.getColor(context, R.color.chart_line_stroke_orange));
            // The fill is drawn down to the left axis minimum, the bottom of the custom range,
            // rather than down to zero.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return temperatureLineChart.getAxisLeft().getAxisMinimum();
                }
            });

            // Create fill drawable
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // Drawable fills need API 18 or later; older devices get a flat translucent fill
                // colour.
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.linechart_fill_orange));
            } else {
                set1.setFillColor(Color.parseColor("#4AFF9B9B"));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            for (ILineDataSet iSet : dataSets) {
                LineDataSet set = (LineDataSet) iSet;
                // Flips the set's draw-values flag; on a new set, whose labels are on by default,
                // this turns point labels off.
                set.setDrawValues(!set.isDrawValuesEnabled());
            }

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setValueTextSize(10f);
            temperatureLineChart.setData(data);
            temperatureLineChart.notifyDataSetChanged();
            temperatureLineChart.invalidate();
        }

    }

    /**
     * Returns the highest daily max (isMax true) or the lowest daily min (false) over the non-null
     * entries. The seed is the first non-null entry's max, or 30 if there is none, so an all-null
     * list returns 30. Example: maxes 37.1 and 37.6 with mins 36.0 and 36.4 give 37.6 or 36.0.
     */
    private float getMaxTemperature(List<TemperatureModel> hrVos,boolean isMax) {
        float minMax = 30f;
        for (int i = 0; i < hrVos.size(); i++) {
            TemperatureModel hrVo = hrVos.get(i);
            if (hrVo != null && hrVo.getTemperature() != null) {
                minMax = (float) hrVos.get(i).getTemperature().getMax();
                break;
            }
        }
        for (int i = 0; i < hrVos.size(); i++) {
            TemperatureModel hrVo = hrVos.get(i);
            if (hrVo != null && hrVo.getTemperature() != null) {
                LogUtil.getInstance().d("Temperature = " + hrVos.get(i).getTemperature());
                if (isMax){
                    minMax = (float) Math.max(hrVos.get(i).getTemperature().getMax(), minMax);
                }else{
                    minMax = (float) Math.min(hrVos.get(i).getTemperature().getMin(), minMax);
                }
            }
        }
        return minMax;
    }

    /**
     * Draws the week, month or year slots on the candle chart from a list aligned by slot index,
     * with null for empty slots; a null list means no data. It sets the Y range, the candle
     * entries, the four summary texts and the average limit lines.
     */
    @SuppressLint("DefaultLocale")
    private void setDataMutil(List<TemperatureModel> hrVos) {
        LogUtil.getInstance().d("hrVos = " + hrVos);
        //公制45 - 25   英制120 -- 90
        int leftAxisMax = 45;
        // Fallback Y bounds, 25–45 on one scale and 90–120 on the other, used when the list is
        // null or empty.
        int leftAxisMin = 25;
        if (isImperial){
            leftAxisMax = 120;
            leftAxisMin = 90;
        }else{
            leftAxisMax = 45;
            leftAxisMin = 25;
        }

        tvDate.setText(dateStr);

        YAxis yBarLeftAxis = temperatureBarChart.getAxisLeft();
        yBarLeftAxis.setLabelCount(4, false);
        yBarLeftAxis.setTextColor(getResources().getColor(R.color.alpha_6));// 字体
        yBarLeftAxis.setStartAtZero(true);
        if (hrVos != null && hrVos.size() > 0) {
            double maxTemperature = getMaxTemperature(hrVos,true);
            double minTemperature = getMaxTemperature(hrVos,false);
            LogUtil.getInstance().d("maxTemperature = " + maxTemperature + " -- minTemperature = " + minTemperature);
            // The extremes from getMaxTemperature are converted to the display scale and truncated
            // to int: 37.6 and 36.0 give 37 and 36.
            leftAxisMax = (int) formatTemperature(isImperial,maxTemperature);
            leftAxisMin = (int) formatTemperature(isImperial,minTemperature);
        }
        LogUtil.getInstance().d("leftAxisMax = " + leftAxisMax + " -- leftAxisMin = " + leftAxisMin);
        // Padding is 3 or 8 units: with 37 and 36, the non-Imperial axis spans 33 to 40.
        int temperatureSpace = isImperial ? 8:3;
        yBarLeftAxis.setAxisMaximum(leftAxisMax + temperatureSpace);
        yBarLeftAxis.setAxisMinimum(leftAxisMin - temperatureSpace);
        // 右边的
        YAxis yBarRightAxis = temperatureBarChart.getAxisRight();
        yBarRightAxis.setEnabled(false);
        // valuesBar is reused across loads and cleared here.
        valuesBar.clear();
        float hrAvgDay = 0;
        float hrMaxDay = 0;
        // 9999 is a sentinel meaning no minimum has been seen; it is tested again before display.
        float hrMinDay = 9999.0f;
        float hrAvgSleep = 0;
        if (hrVos!=null) {
            // The averages count only slots whose converted average is positive, so empty days do
            // not pull the mean down.
            int hrNon0DayCount = 0;
            int hrNon0SleepCount = 0;
            for (int i = 0; i < hrVos.size(); ++i) {
                // Null slots are skipped, so that index gets no candle.
                TemperatureModel item = hrVos.get(i);
                if (item != null) {
                    float max = (float) item.getTemperature().getMax();
                    float min = (float) item.getTemperature().getMin();
                    float avgDay = (float) item.getTemperature().getAvg();
                    float avgSleep = (float) item.getSleep_temperature().getAvg();

                    // All four values are converted to the display scale before plotting;
                    // formatTemperature returns values below 1 unchanged.
                    float converMax = (float) formatTemperature(isImperial, max);
                    float converMin = (float) formatTemperature(isImperial, min);
                    float converAvgDay = (float) formatTemperature(isImperial, avgDay);
                    float converAvgSleep = (float) formatTemperature(isImperial, avgSleep);

                    // CandleEntry takes x, shadow high, shadow low, open and close; here those are
                    // the slot index, max, min, day average and sleep average.
                    valuesBar.add(new CandleEntry(i, converMax, converMin, converAvgDay, converAvgSleep));

                    // 计算图表的平均值和最大值
                    hrMaxDay = Math.max(hrMaxDay, converMax);
                    hrMinDay = Math.min(hrMinDay, converMin);
                    if (converAvgDay > 0) {
                        hrAvgDay += converAvgDay;
                        hrNon0DayCount ++;
                    }

                    if (converAvgSleep > 0) {
                        hrAvgSleep += converAvgSleep;
                        hrNon0SleepCount ++;
                    }
                }
            }
            LogUtil.getInstance().d("valuesBar = " + valuesBar);

            // With no positive averages the count is 0 and 0/0 yields NaN; since NaN > 0 is false,
            // the texts below show "-" and no limit line is drawn.
            hrAvgDay = hrAvgDay / hrNon0DayCount;
            hrAvgSleep = hrAvgSleep / hrNon0SleepCount;
        }
        // An empty list gets one all-zero entry, so the candle data set is never empty.
        if (valuesBar.size() == 0) {
            valuesBar.add(new CandleEntry(0, 0, 0, 0, 0));
        }
        // A non-positive or NaN average shows "-"; otherwise the value goes through
        // formatTemperature again and is shown with one decimal.
        if (hrAvgDay > 0) {
            temperatureAvgDay.setText(String.format("%.1f", formatTemperature(isImperial, hrAvgDay)));
        } else {
            temperatureAvgDay.setText("-");
        }


        if (hrAvgSleep > 0) {
            temperatureAvgSleep.setText(String.format("%.1f", formatTemperature(isImperial,hrAvgSleep)));
        } else {
            temperatureAvgSleep.setText("-");
        }
        LogUtil.getInstance().d("max before = " + hrMaxDay);
        LogUtil.getInstance().d("max after = " + formatTemperature(isImperial,hrMaxDay));
        if (hrMaxDay > 0) {
            temperatureMaxDay.setText(String.format("%.1f", formatTemperature(isImperial, hrMaxDay)));
        } else {
            temperatureMaxDay.setText("-");
        }

        LogUtil.getInstance().d("min before = " + hrMinDay);
        LogUtil.getInstance().d("min after = " + formatTemperature(isImperial,hrMinDay));
        // The minimum is shown only when a value above 0 and below the 9999 sentinel was found.
        if (hrMinDay > 0 && hrMinDay < 9999) {
            temperatureMinDay.setText(String.format("%.1f", formatTemperature(isImperial,hrMinDay)));
        } else {
            temperatureMinDay.setText("-");
        }

        // Old limit lines are cleared first so reloads do not stack them; then one dashed line is
        // added for each positive average, first the day average and then the sleep average.
        yBarLeftAxis.removeAllLimitLines();
        // 日间平均线
        if (hrAvgDay > 0) {
            // The sleep average line is added next to the day average line.
            LimitLine limitLine = new LimitLine(hrAvgDay, "");
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f, 10f, 0);
            limitLine.setLineColor(Color.parseColor("#FF04D874"));
            yBarLeftAxis.addLimitLine(limitLine);
        }
        // 睡眠平均线
        if (hrAvgSleep > 0) {
            LimitLine limitLine = new LimitLine(hrAvgSleep, "");
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f, 10f, 0);
            limitLine.setLineColor(Color.parseColor("#FF6D70BD"));
            yBarLeftAxis.addLimitLine(limitLine);
        }

        // The existing candle data set is reused when present; otherwise a new set is built that
        // draws only shadows, because setShowCandleBar(false) hides the bodies.
        if (temperatureBarChart.getData() != null && temperatureBarChart.getData().getDataSetCount() > 0) {
            CandleDataSet set1 = (CandleDataSet) temperatureBarChart.getData().getDataSetByIndex(0);
            set1.setValues(valuesBar);
            temperatureBarChart.getData().notifyDataChanged();
            temperatureBarChart.notifyDataSetChanged();
            temperatureBarChart.invalidate();
        } else {
            CandleDataSet set1;
            set1 = new CandleDataSet(valuesBar, "Heart rate bar");
            set1.setShadowColor(Color.DKGRAY);
            set1.setShadowWidth(0.7f);
            // These are colour resource IDs, resolved through context.
            set1.setColors(new int[]{R.color.chart_candle_stroke_red, R.color.chart_candle_stroke_green, R.color.chart_candle_stroke_blue, R.color.chart_candle_start, R.color.chart_candle_end}, context);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawIcons(false);
            set1.setBarSpace(0.3f);
            set1.setShowCandleBar(false);

            ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            for (ICandleDataSet iSet : dataSets) {
                CandleDataSet set = (CandleDataSet) iSet;
                // The same flag flip as on the line set, which turns value labels off on a new
                // set.
                set.setDrawValues(!set.isDrawValuesEnabled());
            }

            // create a data object with the datasets
            CandleData data = new CandleData(dataSets);
            data.setValueTextSize(10f);
            temperatureBarChart.setData(data);
            temperatureBarChart.notifyDataSetChanged();
            temperatureBarChart.invalidate();
        }
    }



    //获取用户时区
    private void getUserLocation(){
        // Fetches the user record (careeId first, then the logged-in user id) and adopts its time
        // zone before the first load. On success every period date is reset to now in that zone;
        // on failure the page loads in the zone already set.
        String url;
        if (careeId != null) {
            url = "users/" + careeId;
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "users/" + ApplicationController.getInstance().getCurrentUserId();
        } else {
            url = "https://api.vitals.example/v1//HAPI/users/{{user_uuid}}";
        }
        final Map<String, Object> params = new HashMap<>();
        showLoading();
        RequestUtils.get(getActivity(), url, params, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                // If several records carry a zone, the last non-empty one wins; a null or empty
                // list keeps the current zone.
                final List<UserTimezone> list = JSON.parseArray(result, UserTimezone.class);
                if(list!=null&&list.size()>0) {

                    for(int i=0;i<list.size();i++) {
                        if(!TextUtils.isEmpty(list.get(i).getTime_zone())) {
                            userTimeZone=list.get(i).getTime_zone();
                        }
                    }
                }
                // Period dates are re-anchored to now in the new zone, so day boundaries and the
                // future check use that zone.
                Date now = TimeUtil.getDateFromTimezone(userTimeZone);
                startDateY = now;
                startDateM = now;
                startDateW = now;
                startDateD = now;
                startDate = now;
                refreshDate();
            }
            @Override
            public void onFailure(Throwable e, String msg, String code) {
                // On failure the page still loads, using the zone already in userTimeZone.
                hideLoading();
                refreshDate();
            }
        });
    }


    /**
     * Posts the start and end dates (yyyy-MM-dd) of the current period to the streams/sync
     * endpoint; a reply containing successMessage triggers syncData, and any other reply shows a
     * toast.
     */
    private void SyncFitBitData() {
        String url = "https://api.vitals.example/v1/";
        // The URL path uses careeId first, then the logged-in user id.
        if (careeId != null) {
            url += ("/users/"+careeId+"/streams/sync");
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url += ("/users/"+ApplicationController.getInstance().getCurrentUserId()+"/streams/sync");
        } else {
            url += "/users/{user_uuid}/streams/sync";
        }
        final Map<String, Object> params = new HashMap<>();
        String start = "";
        String end = "";
        if (dateUnit == 0) {
            // Day: start and end are the same date, formatted by getTimeByForMat.
            start = TimeUtil.getTimeByForMat(startDate);
            end = TimeUtil.getTimeByForMat(startDate);
        } else if (dateUnit == 1) {
            start = TimeUtil.getTimeByForMat(startDate);
            // Week: the end is six days after the start. The int product 518,400,000 (6 ×
            // 86,400,000) fits in int before it is added to the long scaled start.
            end = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone)) * 1000l + 60 * 60 * 24 * 6 * 1000), "yyyy-MM-dd");
        } else if (dateUnit == 2) {
            // Month and year use startDateM and startDateY rather than startDate, and run from the
            // first to the last day of the period.
            Date monthDate = TimeUtil.getminDateofMonth(startDateM);
            start = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(monthDate,TimeZone.getTimeZone(userTimeZone)) * 1000l), "yyyy-MM-dd");
            end = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDateofMonth(monthDate),TimeZone.getTimeZone(userTimeZone)) * 1000l), "yyyy-MM-dd");
        }else {
            start = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone)) * 1000l), "yyyy-MM-dd");
            end   = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone)) * 1000l), "yyyy-MM-dd");
        }
        params.put("start", start);
        params.put("end", end);
        com.telveno.library.util.Log.e("canshu", start + "....." + end);
        showLoading();
        RequestUtils.post(this, url, params, 1, new MyObserver<String>() {
            @Override
            public void onSuccess(String result) {
                // Success is recognised only by a successMessage key in the JSON reply; otherwise
                // loading is hidden here, because syncData will not run.
                if (com.alibaba.fastjson.JSON.parseObject(result).containsKey("successMessage")) {
                    syncData();
                } else {
                    showShortToast(R.string.request_failed);
                    hideLoading();
                }

            }

            @Override
            public void onFailure(Throwable e, String msg, String code) {
                hideLoading();
                // Failure handling is passed to RequireLogin with the message and code.
                RequireLogin(msg,code);
            }
        });
    }

    /**
     * Requests temperature stats for the current period as start and end timestamps scaled by
     * 1000, plus a groupby unit. The reply goes to UpdateUI with request code 83 (day), 84 (week),
     * 85 (month) or 86 (year).
     */
    private void syncData() {
        BigInteger e = null,l = null;
        // This local unit shadows the display-unit field. It holds the groupby value, and every
        // branch below overwrites "minute".
        String unit = "minute";
        String url = "https://api.vitals.example/v1/";
        if (careeId != null) {
            url += ("/users/"+careeId+"/temperature/stats");
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url += ("/users/"+ApplicationController.getInstance().getCurrentUserId()+"/temperature/stats");
        } else {
            url += "/users/{user_uuid}/temperature/status";
        }
        final Map<String, Object> params = new HashMap<>();
        int requestCode = 83;
        if (dateUnit == 0) {
            e = BigInteger.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone)) * 1000l);
            // The day range ends one second before the next midnight, at start + 86,400,000 −
            // 1000. Example: a start of 1,000,000,000,000 gives an end of 1,000,086,399,000.
            l = BigInteger.valueOf( TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone)) * 1000l + 60 * 60 * 24* 1000 - 1000);
            unit = "day";
            requestCode = 83;
            // These local strings shadow the startDate field and serve only the log line.
            String startDate = TimeUtil.timeStamp2Date2(String.valueOf(e),"yyyy-MM-dd HH:mm:ss",userTimeZone);
            String endDate = TimeUtil.timeStamp2Date2(String.valueOf(l),"yyyy-MM-dd HH:mm:ss",userTimeZone);
            Log.e("时间查询",startDate+ endDate);
        } else if (dateUnit == 1) {
            e = BigInteger.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone)) * 1000l);
            // Week range: seven days from the Sunday that refreshDate stored in startDate, minus
            // one second; the product 604,800,000 still fits in int.
            l = BigInteger.valueOf(TimeUtil.getoftime(startDate,TimeZone.getTimeZone(userTimeZone)) * 1000l + 60 * 60 * 24 * 7 * 1000 - 1000);
            unit = "week";
            requestCode = 84;
        } else if (dateUnit == 2) {
            // The month range runs from the first day of startDateM to one second before the day
            // after its last day.
            Date sDate = TimeUtil.getminDateofMonth(startDateM);
            Date eDate = TimeUtil.getlastDateofMonth(sDate);
            e = BigInteger.valueOf(TimeUtil.getoftime(sDate,TimeZone.getTimeZone(userTimeZone)) * 1000l);
            l = BigInteger.valueOf(TimeUtil.getoftime(eDate,TimeZone.getTimeZone(userTimeZone)) * 1000l + 60 * 60 * 24 * 1000 - 1000);

            unit = "month";
            requestCode = 85;
        }else{
            e = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone)) * 1000l);
            // The year range likewise runs from the first day of startDateY to the last second of
            // its last day.
            l = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY),TimeZone.getTimeZone(userTimeZone)) * 1000l + 60 * 60 * 24 * 1000 - 1000);
            unit = "year";
            requestCode = 86;
        }

        params.put("start", e);
        params.put("end", l);

        params.put("groupby", unit);
        Log.e("体温data——url", url);
        Log.e("体温data——日期","" + e + l);
        showLoading();
        // The request code is copied to a final local so that the anonymous observer can capture
        // it.
        final int finalRequestCode = requestCode;
        RequestUtils.get(this, url, params, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                // Loading is hidden before UpdateUI redraws from the raw JSON string.
                UpdateUI(result,finalRequestCode);
            }
            @Override
            public void onFailure(Throwable e, String msg, String code) {
                hideLoading();
                RequireLogin(msg,code);
            }
        });
    }

    /**
     * Parses the reply as TemperatureModel records and routes them by request code. Week, month
     * and year replies are placed into fixed-size slot lists that match the candle X axis; a day
     * reply becomes one TemperurateInfo for setData. A null parse result clears the matching
     * chart.
     */
    public void UpdateUI(String result,int requestCode) {
        final List<TemperatureModel> list = JSON.parseArray(result, TemperatureModel.class);
        if(requestCode==84)
        {
            if (list!=null) {
                // Seven null slots are filled first so that set() can place records by offset and
                // empty days stay null.
                List<TemperatureModel> weekDataList = new ArrayList<>(7);
                for (int i = 0; i < 7; ++i) {
                    weekDataList.add(i, null);
                }

                for (int i = 0; i < list.size(); ++i) {
                    TemperatureModel vo = list.get(i);
                    // 按用户时区换算数据所在的日期
                    int d = TimeUtil.getDayDiff(startDate,TimeUtil.TimestampToData(vo.getTimestamp(),userTimeZone));
                    // The offset is the record's day difference from the week's Sunday in
                    // userTimeZone; records outside 0–6 are dropped, and a later record for the
                    // same day replaces an earlier one.
                    if (d >= 0 && d < 7) {
                        weekDataList.set(d, vo);
                    }
                }
                setDataMutil(weekDataList);
            } else {
                setDataMutil(null);
            }
        }else if(requestCode==85) {
            if (list!=null) {
                // The slot count follows the length of startDate's month, matching the X axis set
                // in refreshDate.
                int dayCountOfPageMonth = TimeUtil.getDaysOfMonth(startDate);
                List<TemperatureModel> monthDataList = new ArrayList<>(dayCountOfPageMonth);
                for (int i = 0; i < dayCountOfPageMonth; ++i) {
                    monthDataList.add(i, null);
                }

                for (int i=0; i<list.size(); ++i) {
                    TemperatureModel vo = list.get(i);
                    // 按用户时区换算数据所在的日期
                    int pos =  TimeUtil.getDateDetail(TimeUtil.TimestampToData(vo.getTimestamp(),userTimeZone),userTimeZone)[2] - 1;
                    // The slot is the record's day of month minus one in userTimeZone, so a
                    // reading on the 15th lands in slot 14; out-of-range days are dropped, and for
                    // duplicates the last record wins.
                    if (pos >= 0 && pos < dayCountOfPageMonth) {
                        monthDataList.set(pos, vo);
                    }
                }
                setDataMutil(monthDataList);
            } else {
                setDataMutil(null);
            }

        }else if(requestCode==86){
            if (list!=null) {
                List<TemperatureModel> yearDataList = new ArrayList<>(12);
                for (int i = 0; i < 12; ++i) {
                    yearDataList.add(i, null);
                }

                for (int i = 0; i < list.size(); ++i) {
                    TemperatureModel vo = list.get(i);
                    // 按用户时区换算数据所在的月份
                    int v = TimeUtil.getDateDetail(TimeUtil.TimestampToData(vo.getTimestamp(),userTimeZone),userTimeZone)[1]-1;
                    // The slot is the 1-based month minus one, so a March record fills slot 2;
                    // later duplicates overwrite earlier ones.
                    if (v >= 0 && v < 12) {
                        yearDataList.set(v, vo);
                    }
                }
                setDataMutil(yearDataList);
            } else {
                setDataMutil(null);
            }
        }else if(requestCode==83){
            if(list!=null) {
                // An empty day reply clears the line chart and shows "-" in every summary.
                if(list.size()==0) {
                    setData(null);
                }else{
                    // Summary stats come from the first record. Readings come from the last record
                    // when there are two or more, but the first record's temperature_enum replaces
                    // them below whenever it is non-null.
                    TemperatureModel temperatureModel=list.get(0);
                    Log.e("体温",temperatureModel.toString());
                    TemperurateInfo pHD= new TemperurateInfo();
                    List<TemperatureModel.TemperatureEnumBean>nonTurn=new ArrayList<TemperatureModel.TemperatureEnumBean>();
                    if(list.size()>=2){
                        nonTurn.addAll(list.get(list.size()-1).getTemperature_enum());
                    }
                    pHD.setPoHeartData(nonTurn);
                    // Zero stats are not copied, so that field keeps whatever value
                    // TemperurateInfo already holds.
                    if(temperatureModel.getSleep_temperature().getMin()!=0) {
                        pHD.setPoHeartSleepMin((float) temperatureModel.getSleep_temperature().getMin());
                    }
                    if(temperatureModel.getSleep_temperature().getMax()!=0) {
                        pHD.setPoHeartSleepMax((float) temperatureModel.getSleep_temperature().getMax());
                    }
                    if(temperatureModel.getSleep_temperature().getAvg()!=0) {
                        pHD.setPoHeartSleepAvg((float) temperatureModel.getSleep_temperature().getAvg());
                    }
                    // Without careeId the date is formatted with timeStamp2Date; with careeId it
                    // is formatted in userTimeZone through timeStamp2Date2.
                    if(temperatureModel.getTimestamp()>0){
                        if(careeId==null){
                            pHD.setPoHeartDate(TimeUtil.timeStamp2Date(String.valueOf(temperatureModel.getTimestamp()),"yyyy-MM-dd HH:mm"));
                        }else{
                            pHD.setPoHeartDate(TimeUtil.timeStamp2Date2(String.valueOf(temperatureModel.getTimestamp()),"yyyy-MM-dd HH:mm",userTimeZone));
                        }
                    }
                    if(temperatureModel.getTemperature().getMax()!=0) {
                        pHD.setPoHeartDayMax((float) temperatureModel.getTemperature().getMax());
                    }
                    if(temperatureModel.getTemperature().getMin()!=0) {
                        pHD.setPoHeartDayMin((float) temperatureModel.getTemperature().getMin());
                    }

                    if (temperatureModel.getTemperature_enum() != null) {
                    pHD.setPoHeartData(temperatureModel.getTemperature_enum());
                    }
                    if(temperatureModel.getTemperature().getAvg()!=0) {
                        pHD.setPoHeartDayAvg((float) temperatureModel.getTemperature().getAvg());
                    }
                    setData(pHD);
                }
            }else {
                setData(null);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only turns isImperial on; a unit without "Imperial" leaves the flag at its previous
        // value.
        if(unit != null && unit.contains("Imperial")) {
            isImperial = true;
        }
    }
    /**
     * Converts a reading to the display scale by its size. Values below 1 are returned as they
     * are. With isImperial, values below 60 go through formatsheshitohua; without it, values of 60
     * or more go through formathuatosheshi. Example: with isImperial false, 98.6 is converted and
     * 36.8 is returned unchanged.
     */
    private double formatTemperature(boolean isImperial, double fahrenheit) {
        double returnValue = fahrenheit;
        if (fahrenheit < 1.0) {
            return returnValue;
        }
        if (isImperial){
            if (fahrenheit < 60) {
                returnValue = ToolUtil.formatsheshitohua((float) fahrenheit);
            }
        }else{
            if (fahrenheit >= 60) {
                returnValue = ToolUtil.formathuatosheshi((float) fahrenheit);
            }
        }
        return returnValue;
    }
    @Override
    public boolean onLongClick(View v) {
        // Long clicks are not consumed, so normal handling continues.
        return false;
    }

    /**
     * Bottom drags are ignored.
     */
    @Override
    public void onDragBottom(boolean isBottom) {

    }






}
