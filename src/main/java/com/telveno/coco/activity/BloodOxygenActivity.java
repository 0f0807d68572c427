/*
 * Shows blood-oxygen readings either as a per-minute line chart for one day or as one high/low
 * candle per day or month for a week, month or year, with average, highest and lowest figures
 * beside the chart. Tab, arrow and date-picker events set dateUnit and the start dates, and
 * refreshDate rebuilds the axis, marker, date label and right-arrow state before it starts a
 * fetch. When the device name is "BT1" the fetch is the stats GET in syncData; for any other
 * device a streams sync POST runs first and calls syncData once it succeeds. UpdateUI turns the
 * stats response into per-slot lists for setDataMutil or into a PoHeartInfo for setData. A caree
 * id in the intent points every request at that user, and all date math uses userTimeZone, which
 * getUserLocation can replace before the first refresh.
 */
package com.telveno.coco.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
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
import com.telveno.coco.model.OxygenEntity;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.BloodOxygenBarMarkerView;
import com.telveno.coco.view.BloodOxygenMarkerView;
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
 * 血氧
 **/
public class BloodOxygenActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
        , OnBottomDragListener, OnHttpResponseListener, OnChartValueSelectedListener {
    private static final String TAG = "BloodOxygenActivity";
    /**
     * Request code passed to toActivity when opening the date picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_TO_DATE_PICKER = 10;

    private TextView tabDateDay, tabDateWeek, tabDateMonth, tabDateYear;
    private TextView tvTitle, tvAverage, tvHighest, tvLowest;

    private TextView tvDate;
    private ImageView ivRing1, ivRing2, ivLine1, selectDateLeft, selectDateRight;
    private TextView bloodOxygenAvgDay, bloodOxygenMaxDay, bloodOxygenMinDay;
    private LinearLayout llBOLine, llBOCandle;

    //血氧
    private LineChart bloodOxygenLineChart;
    private CandleStickChart bloodOxygenBarChart;
    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Active period: 0 day, 1 week, 2 month, 3 year. It picks the chart layout in switchTab, the
     * arrow step in selectDate, the axis setup in refreshDate and the request range in both fetch
     * methods.
     */
    private int dateUnit = 0;
    private Date selectdate;
    /**
     * Date the current view is built around. The week branch of refreshDate moves it back to the
     * start of the week, and UpdateUI places week readings by their day offset from this value.
     */
    private Date startDate;
    /**
     * One remembered position per unit, so a tab shows the period it was last left on when
     * switched back to. initData starts all four at the current time.
     */
    private Date startDateD;
    private Date startDateW;
    private Date startDateM;
    private Date startDateY;
    /**
     * Start of the period after the shown one. Each branch of refreshDate compares it with now to
     * decide whether the right arrow is enabled.
     */
    private Date nextDate;
    /**
     * Label built by refreshDate. setData and setDataMutil also write it to tvDate when their data
     * arrives.
     */
    private String dateStr = "";
    /**
     * Appended to the date label only when a caree is being viewed and the value is non-empty.
     */
    private String timeZone = "";
    /**
     * Only the exact value "BT1" goes straight to the stats request. Null, empty or any other name
     * syncs first.
     */
    private String deviceName;
    //  用户的时区
    public String userTimeZone = TimeZone.getDefault().getID();

    /**
     * Intent for the user's own data. Without the caree-id extra, careeId is null after onCreate,
     * and the fetches fall back to the current user id.
     */
    public static Intent createIntent(Context context, String deviceName) {
        return new Intent(context, BloodOxygenActivity.class)
                .putExtra("device", deviceName);
    }

    /**
     * The caree id is stored under the key returned by getPageCareeId(), which is the same key
     * onCreate reads, so both sides have to use that call.
     */
    public static Intent createIntent(Context context, String caree_id, String deviceName) {
        return new Intent(context, BloodOxygenActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), caree_id)
                .putExtra("device", deviceName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_oxygen);
        // careeId and deviceName must be read before initData, because initData branches on both
        // values.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        deviceName=getIntent().getStringExtra("device");
        // initView has to run first because initData may refresh straight away and write to the
        // views it finds. Listeners are attached last.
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
        tvTitle = findView(R.id.tv_title);
        tvAverage = findView(R.id.tv_average);
        tvHighest = findView(R.id.tv_highest);
        tvLowest = findView(R.id.tv_lowest);

        selectDateLeft = findView(R.id.select_date_left);
        selectDateRight = findView(R.id.select_date_right);
        tvDate = findView(R.id.tv_date);

        ivRing1 = findView(R.id.iv_ring1);
        ivRing2 = findView(R.id.iv_ring2);
        ivLine1 = findView(R.id.iv_line1);

        tvTitle.setText(getString(R.string.title_bloodoxygen));
        tvAverage.setText(getString(R.string.bloodoxygen_average));
        tvHighest.setText(getString(R.string.bloodoxygen_highest));
        tvLowest.setText(getString(R.string.bloodoxygen_lowest));

        bloodOxygenAvgDay = findView(R.id.tv_blood_oxygen_avg_day);
        bloodOxygenMaxDay = findView(R.id.tv_blood_oxygen_max_day);
        bloodOxygenMinDay = findView(R.id.tv_blood_oxygen_min_day);
        llBOLine = findView(R.id.ll_bloodoxygen_linechart);
        llBOCandle = findView(R.id.ll_bloodoxygen_candlestickchart);

        {   // // Chart Style // //

            // Touch scaling is off on both charts. The line chart gets its horizontal zoom in
            // setData.
            bloodOxygenLineChart = findView(R.id.mp_linechart_bloodoxygen);
            bloodOxygenLineChart.setClipValuesToContent(false);
            // no description text
            bloodOxygenLineChart.getDescription().setEnabled(false);

            bloodOxygenLineChart.setPinchZoom(false);

            bloodOxygenLineChart.setDrawGridBackground(false);
            bloodOxygenLineChart.setScaleEnabled(false);
            // Starting formatter only. refreshDate and setData replace it on each load, depending
            // on the unit and on whether readings exist.
            IAxisValueFormatter xAxisFormatter = new DateXAxisValueFormatter(bloodOxygenLineChart);

            XAxis xAxis = bloodOxygenLineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
            xAxis.setLabelCount(6, false);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setDrawGridLines(false);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            bloodOxygenLineChart.getLegend().setEnabled(false);

            // The candle chart serves the week, month and year units. Its x range and formatter
            // are set per unit in refreshDate.
            bloodOxygenBarChart = findView(R.id.mp_candlestickchart_bloodoxygen);
            bloodOxygenBarChart.setClipValuesToContent(false);
            // no description text
            bloodOxygenBarChart.getDescription().setEnabled(false);

            bloodOxygenBarChart.setPinchZoom(false);

            bloodOxygenBarChart.setDrawGridBackground(false);
            bloodOxygenBarChart.setScaleEnabled(false);

            IAxisValueFormatter xAxisWeekFormatter = new DateXAxisValueFormatter(bloodOxygenBarChart);

            xAxis = bloodOxygenBarChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
            xAxis.setLabelCount(6, false);
            xAxis.setValueFormatter(xAxisWeekFormatter);
            xAxis.enableGridDashedLine(10f, 10f, 0f);

            // Y轴
            YAxis yAxis = bloodOxygenBarChart.getAxisLeft();
            yAxis.setLabelCount(3, false);
            yAxis.setTextColor(getResources().getColor(R.color.alpha_6));
            // The zero start only matters before the first load, because setDataMutil fixes this
            // axis to 80 to 100 every time it runs.
            yAxis.setStartAtZero(true);

            //  右侧Y轴
            YAxis rightAxis = bloodOxygenBarChart.getAxisRight();
            // Only the left axis is labelled. The right axis is turned off here for the candle
            // chart and in setData for the line chart.
            rightAxis.setEnabled(false);

            bloodOxygenBarChart.getLegend().setEnabled(false);
        }
    }

    @Override
    public void initData() {
        // All five dates start at the device's current time. getUserLocation may later reset them
        // to now in the user's stored zone.
        Date startUserdate = Calendar.getInstance().getTime();  //获取当前时间，时间显示的依据
        startDateY = startUserdate;
        startDateM = startUserdate;
        startDateW = startUserdate;
        startDateD = startUserdate;
        startDate = startUserdate;
        // Own data refreshes at once using the device zone. A caree with a "BT1" device loads the
        // time zone first, and both of its callbacks call refreshDate. A caree on any other device
        // gets no request here; data first loads when a tab or an arrow is pressed.
        if (TextUtils.isEmpty(careeId)){
            refreshDate();
        }else if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
            if (careeId!=null) {
                getUserLocation();
            } else {
                syncData();
            }
        }
    }

    @Override
    public void initEvent() {
        // Only the line chart reports selections, and onValueSelected only logs them.
        bloodOxygenLineChart.setOnChartValueSelectedListener(this);
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    /**
     * The switch has only a default case, so every long click returns false and is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes the four tabs to switchTab and the two arrows to selectDate. A tap on the date
        // label may open the picker.
        if (id == R.id.tab_date_day || id == R.id.tab_date_week || id == R.id.tab_date_month
                || id == R.id.tab_date_year) {
            switchTab(v.getId());
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) {
            selectDate(v.getId());
        } else if (id == R.id.tv_date) {
            // The picker opens only for the day and week units, so tapping the label in month or
            // year view does nothing. The upper bound is today in userTimeZone, the preselected
            // date is startDate, and the lower bound is the fixed array.
            if (dateUnit == 0 || dateUnit == 1) {
                int[] maxDate = TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone));
                int[] selectedDate = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(context,
                        new int[]{1971, 0, 1},
                        maxDate,
                        selectedDate);
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a code other than RESULT_OK and leaves everything unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_TO_DATE_PICKER && data != null) {
            ArrayList<Integer> list = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
            // The code reads the list as year, zero-based month and day, which is why one is added
            // to index 1. For example [Y, 4, 9] becomes "Y-5-9 00:00:00" and is parsed in
            // userTimeZone.
            if (list != null && list.size() >= 3) {
                int[] detail = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    detail[i] = list.get(i);
                }
                String str = detail[0] + "-" + (detail[1] + 1) + "-" + detail[2] + " 00:00:00";
                Date date = TimeUtil.str2Date2(str, userTimeZone);
                // A picked day later than now in the user's zone gives a toast, and the current
                // view is kept.
                if (TimeUtil.isAfter(date, TimeUtil.getDateFromTimezone(userTimeZone))) {
                    showShortToast(R.string.tips_date_max_around);
                    return;
                }
                // Only the day and week units take the picked date, since the picker is opened
                // only from those units.
                if (dateUnit == 0) {
                    startDateD = date;
                    startDate = date;

                } else if (dateUnit == 1) {
                    startDateW = date;
                    startDate = date;

                }
                refreshDate();
            }
        }
    }


    @Override
    public void onDragBottom(boolean isBottom) {

    }

    /**
     * Every tab is first reset to black with no background, and the candle layout with its ring
     * and line images becomes the default. The day branch then swaps in the line chart. Each
     * branch copies its own remembered date into startDate before refreshDate runs.
     */
    private void switchTab(int resId) {
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);

        llBOLine.setVisibility(View.GONE);
        llBOCandle.setVisibility(View.VISIBLE);
        ivLine1.setVisibility(View.VISIBLE);
        ivRing1.setVisibility(View.VISIBLE);
        ivRing2.setVisibility(View.VISIBLE);

        if (resId == R.id.tab_date_day) {
            llBOLine.setVisibility(View.VISIBLE);
            llBOCandle.setVisibility(View.GONE);
            ivLine1.setVisibility(View.GONE);
            ivRing1.setVisibility(View.GONE);
            ivRing2.setVisibility(View.GONE);
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateD;
        } else if (resId == R.id.tab_date_week) {
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateW;
        } else if (resId == R.id.tab_date_month) {
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateM;
        } else if (resId == R.id.tab_date_year) {
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateY;
        }

        refreshDate();
    }

    private void selectDate(int resId) {
        // The step is -1 for the left arrow and +1 for any other id, counted in the active unit.
        // The week unit replaces it with -7 or +7 days. For example, pressing right in month view
        // calls moveDateMonth(startDate, 1).
        int symbol = -1;
        if (resId == R.id.select_date_left) {
            symbol = -1;
        } else {
            symbol = 1;
        }
        Date date = null;
        if (dateUnit == 0) {
            date = TimeUtil.moveDateDay(startDate, symbol);
            startDateD = date;
        } else if (dateUnit == 1) {
            symbol = 7;
            if (resId == R.id.select_date_left) {
                symbol = -7;
            }
            date = TimeUtil.moveDateDay(startDate, symbol);
            startDateW = date;
        } else if (dateUnit == 2) {
            date = TimeUtil.moveDateMonth(startDate, symbol);
            startDateM = date;
        } else {
            date = TimeUtil.moveDateYear(startDate, symbol);
            startDateY = date;
        }
        // A move that lands after now in userTimeZone stops here, so startDate and the chart stay
        // as they were. The unit's remembered date has already been assigned at this point.
        if (TimeUtil.isAfter(date, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }
        startDate = date;

        refreshDate();
    }

    /**
     * Rebuilds the chart axis, marker and date label for dateUnit, sets the right arrow and starts
     * the matching fetch. It runs after every change of tab, arrow, picker or time zone.
     */
    private void refreshDate() {
        int[] detail = TimeUtil.getDateWeekDetail(startDate);
        // The code uses detail[0] as the year, detail[1] as a one-based month turned into an index
        // into MONTH_NAMES_SHORT, and detail[2] as the day. For example, month 3 selects index 2.
        String monthSho = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1];
        String day = String.valueOf(detail[2]);
        String year = String.valueOf(detail[0]);
        if (dateUnit == 0) {
            // A new marker is built on every refresh and bound to the formatter created here.
            // setData later replaces the axis formatter itself.
            DateXAxisValueFormatter xAxisWeekFormatter = new DateXAxisValueFormatter(bloodOxygenLineChart);
            XAxis xAxis = bloodOxygenLineChart.getXAxis();
            BloodOxygenMarkerView dateMarkerView = new BloodOxygenMarkerView(this, xAxisWeekFormatter, bloodOxygenLineChart);
            dateMarkerView.setChartView(bloodOxygenLineChart); // For bounds control
            bloodOxygenLineChart.setMarker(dateMarkerView);

            // Day
            int diff = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            selectdate = startDate;
            // A diff of 0 gives "today" and a diff of 1 gives "yesterday", but only for the user's
            // own data. A caree's days always use the weekday form below.
            if (diff == 0 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.today) + String.format(", %s/%s", monthSho, day);
                } else {
                    dateStr = getString(R.string.today) + String.format(", %s %s", monthSho, day);
                }
            } else if (diff == 1 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", monthSho, day);
                } else {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", monthSho, day);
                }
            } else {
                // detail[3] is used as a one-based index into DAY_OF_WEEK_NAMES. In Chinese, only
                // the value 2 gets the fixed prefix; every other day shows just month/day.
                int weekday = detail[3];
                if (Utils.isZh(getActivity())) {
                    if (weekday == 2) {
                        dateStr = String.format("%s %s/%s", "周一", monthSho, day);
                    } else {
                        dateStr = String.format("%s/%s", monthSho, day);
                    }
                } else {
                    dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[weekday - 1], monthSho, day);
                }

            }

            // The right arrow is greyed and disabled once the next day would be later than now in
            // userTimeZone.
            nextDate = TimeUtil.moveDateDay(startDate, 1);
            if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // "BT1" data is read directly. Other devices sync first, and the stats GET follows
            // from the sync callback.
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }
        } else if (dateUnit == 1) {
            WeekXAxisValueFormatter formatter = new WeekXAxisValueFormatter(bloodOxygenBarChart);
            XAxis xAxis = bloodOxygenBarChart.getXAxis();
            // Seven slots sit at x 0 to 6. The half-slot margins on each side keep the first and
            // last candles from touching the chart edges.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(6.5f);
            xAxis.setValueFormatter(formatter);

            BloodOxygenBarMarkerView dateMarkerView = new BloodOxygenBarMarkerView(this, formatter);
            dateMarkerView.setChartView(bloodOxygenBarChart); // For bounds control
            bloodOxygenBarChart.setMarker(dateMarkerView);


            // Week
            Date startWeek = TimeUtil.getLastSunday(startDate);
            // startDate is overwritten with the week start, so UpdateUI and both fetches work from
            // it. startDateW keeps the date before this adjustment.
            Date endWeek = TimeUtil.moveDateDay(startWeek, 6);
            startDate = startWeek;
            int[] w1 = TimeUtil.getDateWeekDetail(startWeek);
            int[] w2 = TimeUtil.getDateWeekDetail(endWeek);
            String mon1 = TimeUtil.Day.MONTH_NAMES_SHORT[w1[1] - 1];
            String day1 = String.valueOf(w1[2]);

            if (Utils.isZh(getActivity())) {
                // In Chinese the label gets a "this week" prefix when the week number of the week
                // start equals that of now.
                boolean istoday = TimeUtil.getWeek(startWeek)
                        == TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                if (istoday) {
                    dateStr = String.format("本周，%s/%s - %s/%s", mon1, day1,
                            TimeUtil.Day.MONTH_NAMES_SHORT[w2[1] - 1], w2[2]);
                } else {
                    dateStr = String.format("%s/%s - %s/%s", mon1, day1,
                            TimeUtil.Day.MONTH_NAMES_SHORT[w2[1] - 1], w2[2]);
                }
            } else {
                dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[w1[1] - 1] + " "
                        + w1[2] + " - " + TimeUtil.Day.MONTH_NAMES_SHORT[w2[1] - 1]
                        + " " + w2[2];
            }

            // The right arrow is disabled when the following week would start after now.
            nextDate = TimeUtil.moveDateDay(startDate, 7);
            if (TimeUtil.isAfter(nextDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }

            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
                syncData();
                }else{
                SyncFitBitData();
            }
            } else if (dateUnit == 2) {
            DayXAxisValueFormatter formatter = new DayXAxisValueFormatter(bloodOxygenBarChart);
            XAxis xAxis = bloodOxygenBarChart.getXAxis();
            xAxis.setLabelCount(6, false);
            // The axis runs from -0.5 to days - 0.5. For a 30-day month that is 29.5, covering
            // slots 0 to 29 for days 1 to 30.
            int days = TimeUtil.getDaysOfMonth(startDate);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(Float.valueOf(String.valueOf(days - 0.5f)));

            BloodOxygenBarMarkerView dateMarkerView = new BloodOxygenBarMarkerView(this, formatter);
            dateMarkerView.setChartView(bloodOxygenBarChart); // For bounds control
            bloodOxygenBarChart.setMarker(dateMarkerView);

            xAxis.setValueFormatter(formatter);
            dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1];
            if (Utils.isZh(getActivity())) {
                // The "this month" prefix depends only on comparing the current month number with
                // detail[1].
                boolean istoday = TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone))
                        == detail[1];
                if (istoday) {
                    dateStr = String.format("本月，%s", dateStr);
                } else {
                    dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1];
                }
            } else {
                dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1];
            }

            // Builds a zero-padded first-of-month string, for example month 3 gives "-03-01". The
            // arrow check uses the first day of the following month. A ParseException is only
            // printed, and the arrow keeps its earlier state.
            String monDateStr = TimeUtil.getYear(startDate) + "-" +
                    (TimeUtil.getMonth(startDate) < 10 ? "0" : "") + TimeUtil.getMonth(startDate) + "-" + "01";
            try {
                nextDate = TimeUtil.moveDateMonth(TimeUtil.parseDate(monDateStr), 1);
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

            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }
        } else {
            YearXAxisValueFormatter formatter = new YearXAxisValueFormatter(bloodOxygenBarChart);
            XAxis xAxis = bloodOxygenBarChart.getXAxis();
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMinimum(-0.5f);
            // Twelve monthly slots at x 0 to 11, again with half-slot margins.
            xAxis.setAxisMaximum(11.5f);
            xAxis.setValueFormatter(formatter);
            BloodOxygenBarMarkerView dateMarkerView = new BloodOxygenBarMarkerView(this, formatter);
            dateMarkerView.setChartView(bloodOxygenBarChart); // For bounds control
            bloodOxygenBarChart.setMarker(dateMarkerView);

            dateStr = year;

            try {
                // The year's first day moved one year forward is the start of the next year, which
                // decides the right arrow.
                nextDate = TimeUtil.moveDateYear(TimeUtil.parseDate(TimeUtil.getYear(startDate) + "-01-01"), 1);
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
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")){
                syncData();
            }else{
                SyncFitBitData();
            }
            }
            // The zone suffix is added only for caree views with a non-empty timeZone. Later label
            // writes in setData and setDataMutil use dateStr alone.
            if (careeId!=null&&timeZone!=null&&!timeZone.equals("")) {
                tvDate.setText(dateStr+", "+timeZone);
            }else{
                tvDate.setText(dateStr);
            }
        }

        /**
         * Draws the day line chart from a PoHeartInfo, or empty axes when info is null. The left
         * axis is fixed to 80 to 105 so all values in that range share one scale.
         */
        private void setData(PoHeartInfo info) {
            tvDate.setText(dateStr);
            {
                YAxis yAxis = bloodOxygenLineChart.getAxisLeft();
                yAxis.setLabelCount(4, false);
                yAxis.setTextColor(getResources().getColor(R.color.alpha_6));
                yAxis.setStartAtZero(true);
                yAxis.setAxisMinimum(80F);
                yAxis.setAxisMaximum(105F);

                // With readings, x is the minute of the day from 0 to 1440, with dashed hour lines
                // at 60, 120 and so on up to 1440. Without readings, the axis falls back to 0 to
                // 24 with the date formatter.
                if (info != null && info.getPoHeartData().size() > 0) {

                    TestXAxisvalueFormater xAxisFormatter = new TestXAxisvalueFormater();
                    XAxis xAxis = bloodOxygenLineChart.getXAxis();
                    xAxis.setLabelCount(60 * 24, false);
                    xAxis.setAxisMinimum(0f);
                    xAxis.setAxisMaximum(1440f);
                    xAxis.removeAllLimitLines();

                    for (int i = 1; i < 25; i++) {
                        LimitLine limitLine = new LimitLine(60f * i, "");
                        limitLine.setLineColor(Color.parseColor("#c6c6c6"));
                        limitLine.enableDashedLine(10f, 8f, 0f);
                        xAxis.addLimitLine(limitLine);

                    }
                    xAxis.setValueFormatter(xAxisFormatter);

                    // zoom scales relative to the current scale. The second call widens the x axis
                    // sixfold from the scale the first call leaves, so only part of the day is
                    // visible and the chart can be panned.
                    bloodOxygenLineChart.zoom(0, 1, 0, 0);
                    bloodOxygenLineChart.zoom(6, 1, 0, 0);
                    int diff = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
                    LogUtil.getInstance().d("isToday = " + diff);
                    // For today, the view scrolls to the hour of the last reading, taken as the
                    // last list element. For example, hour 14 gives num 840 and a left edge at
                    // 720. Hours 0 to 4 give 240 or less, so the view stays at midnight.
                    if (diff == 0) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(userTimeZone));
                        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                        if (info != null) {
                            //  用有数据的最后一个时间
                            calendar.setTimeInMillis(((OxygenEntity.Spo2EnumBean) info.getPoHeartData()
                                    .get(info.getPoHeartData().size() - 1)).getTimestamp());
                            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                        }
                        float num = hourOfDay * 60f;
                        if (num > 240) {
                            bloodOxygenLineChart.moveViewToX(num - 120);
                        }
                    }
                } else {
                    DateXAxisValueFormatter xAxisFormatter = new DateXAxisValueFormatter(bloodOxygenLineChart);
                    XAxis xAxis = bloodOxygenLineChart.getXAxis();
                    xAxis.removeAllLimitLines();
                    xAxis.setLabelCount(6, false);
                    xAxis.setAxisMinimum(0f);
                    xAxis.setAxisMaximum(24f);
                    xAxis.setValueFormatter(xAxisFormatter);

                    bloodOxygenLineChart.zoom(0, 1, 0, 0);
                }

                //释放右侧轴线
                {   //  // Y-Axis Style // //
                    YAxis rightAxis = bloodOxygenLineChart.getAxisRight();
                    rightAxis.setEnabled(false);
                }

            }

            // values is a shared field that is cleared and refilled on every call. Each timestamp
            // is formatted in userTimeZone and turned into a minute of the day; for example
            // "…09:30" gives 60 × 9 + 30 = 570.
            values.clear();
            if (info != null && info.getPoHeartData() != null) {
                bloodOxygenLineChart.setTag(info);
                for (int i = 0; i < info.getPoHeartData().size(); i++) {
                    OxygenEntity.Spo2EnumBean bean = (OxygenEntity.Spo2EnumBean) info.getPoHeartData().get(i);
                    LogUtil.getInstance().d(i + " : " + bean.getDetails());
                    String str = TimeUtil.timeStamp2Date2(String.valueOf(bean.getTimestamp()), "yyyy-MM-dd HH:mm", userTimeZone);
                    String hour = (str.substring(11, 13));
                    String minute = str.substring(14, 16);
                    int h = Integer.parseInt(hour);
                    int m = Integer.parseInt(minute);
                    values.add(new Entry(h * 60 + m, (float) bean.getDetails()));
                }

                // Day figures of zero or less, including ones UpdateUI left unset, show "-".
                if (info.getPoHeartDayAvg() > 0) {
                    bloodOxygenAvgDay.setText(info.getPoHeartDayAvg() + "%");
                } else {
                    bloodOxygenAvgDay.setText("-");
                }
                if (info.getPoHeartDayMax() > 0) {
                    bloodOxygenMaxDay.setText(info.getPoHeartDayMax() + "%");
                } else {
                    bloodOxygenMaxDay.setText("-");
                }
                if (info.getPoHeartDayMin() > 0) {
                    bloodOxygenMinDay.setText(info.getPoHeartDayMin() + "%");
                } else {
                    bloodOxygenMinDay.setText("-");
                }
            } else {
                bloodOxygenAvgDay.setText("-");
                bloodOxygenMaxDay.setText("-");
                bloodOxygenMinDay.setText("-");
            }


            // Once the chart has data, only the circle setting is updated here and the values are
            // swapped in at the end. The first call builds the data set instead.
            if (bloodOxygenLineChart != null && bloodOxygenLineChart.getData() != null) {
                List<ILineDataSet> dlist = ((LineData) bloodOxygenLineChart.getData()).getDataSets();
                for (ILineDataSet iLineDataSet : dlist) {
                    if (iLineDataSet != null && iLineDataSet instanceof LineDataSet) {
                        LineDataSet set1 = (LineDataSet) iLineDataSet;
                        // A single reading is drawn as a radius-6 circle, so it still shows when
                        // there is no second point to join it to.
                        if (info != null && info.getPoHeartData() != null && info.getPoHeartData().size() == 1) {
                            set1.setDrawCircles(true);
                            set1.setCircleRadius(6f);
                        } else {
                            set1.setDrawCircles(false);
                        }
                    }
                }
            } else if (bloodOxygenLineChart.getData() == null) {
                LineDataSet set1 = new LineDataSet(values, "Blood oxygen line chart");

                set1.setDrawIcons(false);
                // 设置线和面的颜色
                {
                    set1.setColors(new int[]{R.color.chart_line_stroke_blue}, context);
                    set1.setDrawFilled(true);
                    set1.setLineWidth(3f);
                    if (info != null && info.getPoHeartData() != null && info.getPoHeartData().size() == 1) {
                        set1.setDrawCircles(true);
                        set1.setCircleRadius(6f);
                    } else {
                        set1.setDrawCircles(false);
                    }
                    set1.setCircleColor(ContextCompat.getColor(context, R.color.chart_line_stroke_blue));

                    // The fill reaches down to the left axis minimum, which is 80 here, instead of
                    // to zero.
                    set1.setFillFormatter(new IFillFormatter() {
                        @Override
                        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                            return bloodOxygenLineChart.getAxisLeft().getAxisMinimum();
                        }
                    });

                    if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                        // fill drawable only supported on api level 18 and above
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.linechart_fill_blue);
                        set1.setFillDrawable(drawable);
                    } else {
                        set1.setFillColor(Color.parseColor("#4AC6E9FB"));
                    }
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the data sets

                for (ILineDataSet iLineDataSet : dataSets) {
                    LineDataSet set = (LineDataSet) iLineDataSet;
                    // Flips each set's value-label flag. Starting from the library default, this
                    // hides the numbers above the points.
                    set.setDrawValues(!set.isDrawValuesEnabled());
                }

                {   // // Create a data object with the data sets // //
                    LineData data = new LineData(dataSets);
                    data.setValueTextSize(10f);
                    // set data
                    bloodOxygenLineChart.setData(data);

                    bloodOxygenLineChart.notifyDataSetChanged();
                    bloodOxygenLineChart.invalidate();
                }
            }


            // Puts the refilled list into data set 0 and then notifies both the data and the
            // chart, so the axis ranges are recomputed before the redraw.
            if (values != null) {
                LogUtil.getInstance().d("values = " + values);
                ((LineDataSet) (((LineData)
                        bloodOxygenLineChart.getData()).getDataSetByIndex(0)))
                        .setValues(values);
                int size = values.size();
                ((LineData) bloodOxygenLineChart.getData()).notifyDataChanged();

                // let the chart know it's data has changed
                bloodOxygenLineChart.notifyDataSetChanged();

                bloodOxygenLineChart.invalidate();
            }
        }

        /**
         * 以下为周，月，年的设置值
         */
        ArrayList<CandleEntry> valuesBar = new ArrayList<>();

        /**
         * Fills the candle chart from slot lists built by UpdateUI, where the list index becomes
         * the x position and null slots leave gaps. valuesBar is a field that is emptied on each
         * call.
         */
        private void setDataMutil(List<OxygenEntity> entities) {
            tvDate.setText(dateStr);

            valuesBar.removeAll(valuesBar);

            // 0 and 9999 are starting values for the highest and lowest. A label is shown only if
            // at least one slot moved them.
            float maxSpo2 = 0f;
            float minSpo2 = 9999f;
            int avgSpo2 = 0;
            int avgSleepSpo2 = 0;

            if (entities != null) {
                float sumAvgSpo2 = 0f;
                float effectiveCountAvgSpo2 = 0f;
                float sumAvgSleepSpo2 = 0f;
                float effectiveCountSleepAvg = 0f;
                for (int i = 0; i < entities.size(); i++) {
                    OxygenEntity entity = entities.get(i);
                    if (entity != null) {
                        float highp = (float) entity.getSpo2().getMax();
                        float lowp = (float) entity.getSpo2().getMin();
                        float avgSpo2F = (float) entity.getSpo2().getAvg();
                        float avgSleepSpo2F = (float) entity.getSleep_spo2().getAvg();

                        // A slot is skipped when any of its four values is above 100. Slots that
                        // are all zeros are still added and count toward the highest and lowest.
                        if (!(highp > 100) && !(lowp > 100) && !(avgSpo2F > 100) && !(avgSleepSpo2F > 100)) {
                            // Library order is x, high, low, open, close. Here high is the
                            // maximum, low the minimum, open the daily average and close the sleep
                            // average.
                            valuesBar.add(new CandleEntry(i,
                                    (float) entity.getSpo2().getMax(),
                                    (float) entity.getSpo2().getMin(),
                                    avgSpo2F,
                                    avgSleepSpo2F));
                            if (maxSpo2 < highp)
                                maxSpo2 = highp;
                            if (minSpo2 > lowp)
                                minSpo2 = lowp;
                            if (avgSpo2F > 0) {
                                sumAvgSpo2 += avgSpo2F;
                                effectiveCountAvgSpo2++;
                            }
                            if (avgSleepSpo2F > 0) {
                                sumAvgSleepSpo2 += avgSleepSpo2F;
                                effectiveCountSleepAvg++;
                            }
                        }
                    }
                }
                // Averages only the positive slot averages; for example 96, 98 and 0 give 194 / 2
                // = 97. With no positive value, 0f/0f is NaN, Math.round(NaN) is 0, and the label
                // shows "-".
                avgSpo2 = Math.round(sumAvgSpo2 / effectiveCountAvgSpo2);
                avgSleepSpo2 = Math.round(sumAvgSleepSpo2 / effectiveCountSleepAvg);
            }

            // With no usable slot, a single zero entry keeps the data set non-empty.
            if (valuesBar.size() == 0) {
                valuesBar.add(new CandleEntry(0f, 0f, 0f, 0f, 0f));
            }

            if (avgSpo2 > 0) {
                bloodOxygenAvgDay.setText(avgSpo2 + "%");
            } else {
                bloodOxygenAvgDay.setText("-");
            }
            if (maxSpo2 > 0) {
                bloodOxygenMaxDay.setText((int) maxSpo2 + "%");
            } else {
                bloodOxygenMaxDay.setText("-");
            }
            if (minSpo2 > 0 && minSpo2 < 9999) {
                bloodOxygenMinDay.setText((int) minSpo2 + "%");
            } else {
                bloodOxygenMinDay.setText("-");
            }

            {   // Y-Axis Style
                // The axis is fixed to 80 to 100. Old limit lines are removed before new dashed
                // lines are drawn at the overall average and the sleep average, each only when it
                // is positive.
                YAxis yAxis = bloodOxygenBarChart.getAxisLeft();
                yAxis.setAxisMinimum(80f);
                yAxis.setAxisMaximum(100f);
                yAxis.removeAllLimitLines();
                if (avgSpo2 > 0) {
                    LimitLine limitLine = new LimitLine(avgSpo2, "");
                    limitLine.setLineWidth(1f);
                    limitLine.enableDashedLine(10f, 10f, 0f);
                    limitLine.setLineColor(Color.parseColor("#FF04D874"));
                    yAxis.addLimitLine(limitLine);
                }
                if (avgSleepSpo2 > 0) {
                    LimitLine sleeplimitLine = new LimitLine(avgSleepSpo2, "");
                    sleeplimitLine.setLineWidth(1f);
                    sleeplimitLine.enableDashedLine(10f, 10f, 0f);
                    sleeplimitLine.setLineColor(Color.parseColor("#FF6D70BD"));
                    yAxis.addLimitLine(sleeplimitLine);
                }
            }

            // An existing candle set is reused by swapping in valuesBar. Otherwise a set is built
            // once with its colors, shadows and bar spacing.
            if (bloodOxygenBarChart.getData() != null &&
                    bloodOxygenBarChart.getData().getDataSetCount() > 0) {
                ((CandleDataSet) (((CandleData)
                        bloodOxygenBarChart.getData()).getDataSetByIndex(0))).setValues(valuesBar);
                ((CandleData) bloodOxygenBarChart.getData()).notifyDataChanged();

                // let the chart know it's data has changed
                bloodOxygenBarChart.notifyDataSetChanged();

                bloodOxygenBarChart.invalidate();
            } else {
                // create a dataset and give it a type
                CandleDataSet set1 = new CandleDataSet(valuesBar, "Blood oxygen bar");
                set1.setShadowColor(Color.DKGRAY);
                set1.setShadowWidth(0.7f);
                set1.setColors(new int[]{
                        R.color.chart_candle_stroke_red,
                        R.color.chart_candle_stroke_green,
                        R.color.chart_candle_stroke_blue,
                        R.color.chart_candle_start,
                        R.color.chart_candle_end
                }, context);
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setDrawIcons(false);

                set1.setBarSpace(0.3f);

                // With the candle body off, the library draws each entry as a high-low line with
                // open and close ticks.
                set1.setShowCandleBar(false);

                ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
                dataSets.add(set1); // add the data sets

                for (ICandleDataSet iLineDataSet : dataSets) {
                    CandleDataSet set = (CandleDataSet) iLineDataSet;
                    set.setDrawValues(!set.isDrawValuesEnabled());
                }

                // create a data object with the data sets
                CandleData data = new CandleData(dataSets);
                data.setValueTextSize(10f);
                // set data

                bloodOxygenBarChart.setData(data);

                bloodOxygenBarChart.notifyDataSetChanged();
                bloodOxygenBarChart.invalidate();
            }
        }

        /**
         * Sends a streams sync POST for the caree, the current user or a literal placeholder path.
         * The start and end day strings cover the active period, and on success it chains into
         * syncData.
         */
        private void SyncFitBitData() {
            String url;
            if (careeId != null) {
            url = "https://api.example/v1//" + "users/" + careeId + "/streams/sync";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "https://api.example/v1//" + "users/" + ApplicationController.getInstance().getCurrentUserId() + "/streams/sync";
        }else {
                url = "https://api.example/v1//" + "users/" + "{user_uuid}" + "/streams/sync";
            }
            Map<String, Object> map = new HashMap<>();
            String start = "";
            String end = "";
            // Day sends the same day as start and end. Week sends the end as the start plus
            // 86400000 × 6 = 518400000 ms, six days later. Month and year read startDateM and
            // startDateY, not startDate.
            if (dateUnit == 0) {
                start = TimeUtil.getTimeByForMat(startDate);
                end = TimeUtil.getTimeByForMat(startDate);
            } else if (dateUnit == 1) {
                start = TimeUtil.getTimeByForMat(startDate);
                end = TimeUtil.timeStamp2Date(String.valueOf(((TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000) + 86400000 * 6)), "yyyy-MM-dd");

            } else if (dateUnit == 2) {
                Date monthDate = TimeUtil.getminDateofMonth(startDateM);
                start = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(monthDate, TimeZone.getTimeZone(userTimeZone)) * 1000)), "yyyy-MM-dd");
                end = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(TimeUtil.getlastDateofMonth(monthDate), TimeZone.getTimeZone(userTimeZone)) * 1000)), "yyyy-MM-dd");
            } else {
                start = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime((TimeUtil.getFirstDayDateOfYear(startDateY)), TimeZone.getTimeZone(userTimeZone)) * 1000)), "yyyy-MM-dd");
                end = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime((TimeUtil.getlastDayDateOfYear(startDateY)), TimeZone.getTimeZone(userTimeZone)) * 1000)), "yyyy-MM-dd");

            }

            map.put("start", start);
            map.put("end", end);
            com.telveno.library.util.Log.e("canshu", start + "....." + end);

            showLoading();
            // Success means the parsed JSON contains a "successMessage" key. In that case the
            // loading indicator stays up, because syncData shows it again and its callbacks hide
            // it.
            RequestUtils.post(this, url, map, 1, new MyObserver<String>() {
                @Override
                public void onSuccess(String s) {
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(s);
                    boolean success = jsonObject.containsKey("successMessage");
                    if (success) {
                        syncData();
                    } else {
                        showShortToast(R.string.request_failed);
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorCode, String errorMsg) {
                    // Failures hide the loading indicator and pass the error code and message to
                    // RequireLogin.
                    hideLoading();
                    RequireLogin(errorCode, errorMsg);
                }
            });
        }

        /**
         * Loads the user's record and takes its time zone. If several entries are returned, the
         * last non-empty time_zone wins. Both callbacks end in refreshDate, so the first load
         * always happens.
         */
        private void getUserLocation() {
            final String url;
            if (careeId != null) {
            url = "users/" + careeId;
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "users/" + ApplicationController.getInstance().getCurrentUserId();
        }else {
                url = "https://api.example/v1//" + "HAPI/" + "users/" + "{{user_uuid}}";
            }
            Map<String, Object> map = new HashMap<>();
            showLoading();
            RequestUtils.get(getActivity(), url, map, 1, new MyObserver<ResponseBody>() {
                @Override
                public void onSuccess(String response) {
                    List<UserTimezone> array = JSON.parseArray(response, UserTimezone.class);
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            String time_zone = array.get(i).getTime_zone();
                            if (!TextUtils.isEmpty(time_zone))
                                userTimeZone = array.get(i).getTime_zone();
                        }
                    }
                    // Every start date is reset to now in the newly set zone, so the first view
                    // matches the user's own day.
                    startDate = startDateW = startDateM = startDateY = startDateD = TimeUtil.getDateFromTimezone(userTimeZone);
                    refreshDate();
                }

                @Override
                public void onFailure(Throwable e, String errorCode, String errorMsg) {
                    hideLoading();
                    refreshDate();
                }
            });
        }


        /**
         * Point list shared by setData and the line data set. setData clears and refills it on
         * every call.
         */
        ArrayList<Entry> values = new ArrayList<>();

        /*********
         * 网络请求代码
         */
        private void syncData() {
            // Without a caree id or current user id, the method returns without a request and the
            // charts keep what they showed before.
            String url = "";
            if (!TextUtils.isEmpty(careeId)) {
                url = String.format("users/%1$s/spo2/stats", careeId);
            } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = String.format("users/%1$s/spo2/stats",
                        ApplicationController.getInstance().getCurrentUserId());
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            LogUtil.getInstance().i("url = " + url);
            Map<String, Object> map = new HashMap<>();
            int requestCode;
            BigInteger start = null;
            BigInteger end = null;
            String groupby = "day";
            // The getoftime value times 1000 is used as the period start in milliseconds. The day
            // end adds 86400000 - 1000, the last second of the day. The week end adds 7 × 86400000
            // - 1000 = 604799000.
            if (dateUnit == 0) {
                requestCode = 83;
                groupby = "day";
                start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000);
                end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000 + 86400000l - 1000);
                Log.e("时间查询", TimeUtil.timeStamp2Date2("" + start, "yyyy-MM-dd HH:mm:ss", userTimeZone)
                        + TimeUtil.timeStamp2Date2("" + end, "yyyy-MM-dd HH:mm:ss", userTimeZone));
            } else if (dateUnit == 1) {
                requestCode = 84;
                groupby = "week";
                start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000);
                end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000 + 86400000l * 7 - 1000);
            } else if (dateUnit == 2) {
                requestCode = 85;
                groupby = "month";
                // The month runs from its first day to the last second of its last day, both
                // derived from startDateM.
                Date minDate = TimeUtil.getminDateofMonth(startDateM);
                Date maxDate = TimeUtil.getlastDateofMonth(minDate);
                start = BigInteger.valueOf(TimeUtil.getoftime(minDate, TimeZone.getTimeZone(userTimeZone)) * 1000);
                end = BigInteger.valueOf(TimeUtil.getoftime(maxDate, TimeZone.getTimeZone(userTimeZone)) * 1000 + 86400000l - 1000);
            } else {
                requestCode = 86;
                groupby = "year";
                start = BigInteger.valueOf(TimeUtil.getoftime((TimeUtil.getFirstDayDateOfYear(startDateY)), TimeZone.getTimeZone(userTimeZone)) * 1000);
                end = BigInteger.valueOf(TimeUtil.getoftime((TimeUtil.getlastDayDateOfYear(startDateY)), TimeZone.getTimeZone(userTimeZone)) * 1000 + 86400000l - 1000);
            }
            map.put("start", start);
            map.put("end", end);
            map.put("groupby", groupby);

            Log.e("心率data——url", url);
            Log.e("心率data——日期", "" + start + end);
            showLoading();
            // A final copy lets the anonymous observer pass the request code on to UpdateUI.
            final int requestedcode = requestCode;
            RequestUtils.get(this, url, map, 1, new MyObserver<ResponseBody>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.getInstance().i("result = " + s);
                    hideLoading();
                    UpdateUI(s, requestedcode);
                }

                @Override
                public void onFailure(Throwable e, String errorCode, String errorMsg) {
                    LogUtil.getInstance().e("errorMsg = " + errorMsg);
                    hideLoading();
                    RequireLogin(errorCode, errorMsg);
                }
            });
        }

        /***
         * Fills the charts from the stats response of the given request code.
         *
         * @param resultJson
         * @param requestedcode 83 day, 84 week, 85 month, 86 year
         */
        public void UpdateUI(String resultJson, int requestedcode) {
            LogUtil.getInstance().i("resultJson = " + resultJson + "\r\n" + "requestCode = " + requestedcode);
            // If parsing gives null, each unit falls through to an empty chart with "-" labels.
            List<OxygenEntity> entities = JSON.parseArray(resultJson, OxygenEntity.class);
            if (requestedcode == 84) {
                if (entities != null) {
                    //Need to Load spo2 data
                    List<OxygenEntity> tmpentities = new ArrayList<OxygenEntity>(7);
                    for (int i = 0; i < 7; i++) {
                        tmpentities.add(i, null);
                    }

                    for (int i = 0; i < entities.size(); i++) {
                        OxygenEntity entity = entities.get(i);
                        int day = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(entity.getTimestamp(), userTimeZone));
                        if (day >= 0 && day < 7) {
                            tmpentities.set(day, entity);
                        }
                    }
                    setDataMutil(tmpentities);
                } else
                    setDataMutil(null);
            } else if (requestedcode == 85) {
                if (entities != null) {
                    //Need to Load spo2 data
                    int daysOfMonth = TimeUtil.getDaysOfMonth(startDate);
                    // One slot per day of the month; for example, the 15th goes to index 14.
                    List<OxygenEntity> tmpentities = new ArrayList<OxygenEntity>(daysOfMonth);
                    for (int i = 0; i < daysOfMonth; i++)  //最多31天
                        tmpentities.add(i, null);
                    for (int i = 0; i < entities.size(); i++) {
                        OxygenEntity entity = entities.get(i);
                        int[] detail = TimeUtil.getDateDetail(TimeUtil.TimestampToData(entity.getTimestamp(), userTimeZone), userTimeZone);
                        int day = detail[2] - 1;
                        if (day >= 0 && day < daysOfMonth)
                            tmpentities.set(day, entity);
                    }
                    setDataMutil(tmpentities);
                } else
                    setDataMutil(null);
            } else if (requestedcode == 86) {
                if (entities != null) {
                    // Twelve slots indexed by the one-based month minus one, so a later entity for
                    // the same month replaces an earlier one.
                    List<OxygenEntity> tmpentities = new ArrayList<>(12);
                    for (int i = 0; i < 12; i++) {   //最多12个月
                        tmpentities.add(i, null);
                    }

                    for (int i = 0; i < entities.size(); i++) {
                        OxygenEntity entity = entities.get(i);
                        int[] detail = TimeUtil.getDateDetail(TimeUtil.TimestampToData(entity.getTimestamp(), userTimeZone), userTimeZone);
                        int month = detail[1] - 1;
                        if (month >= 0 && month < 12) {
                            tmpentities.set(month, entity);
                        }
                    }
                    setDataMutil(tmpentities);
                } else {
                    setDataMutil(null);
                }
            } else if (requestedcode == 83) {
                //day
                OxygenEntity ent = new OxygenEntity();
                if (entities != null) {
                    if (entities.size() == 0) {   //No data
                        setData(null);
                        return;
                    }
                    ent = entities.get(0);
                    PoHeartInfo pi = new PoHeartInfo();
                    List<OxygenEntity.Spo2EnumBean> list = new ArrayList<>();
                    //避免size>1，只取0和最后一个
                    if (entities.size()>=2) {
                        OxygenEntity ent2 = entities.get(entities.size() - 1);
                        list.addAll(ent2.getSpo2_enum());
                    }

                    pi.setPoHeartData(list);
                    // Zero values are left unset on the PoHeartInfo. The averages are rounded to
                    // whole percent before they are stored.
                    if (ent.getSleep_spo2().getMin() != 0) {
                        pi.setPoHeartSleepMin((int) ent.getSleep_spo2().getMin());
                    }

                    if (ent.getSleep_spo2().getMax() != 0) {
                        pi.setPoHeartSleepMax((int) ent.getSleep_spo2().getMax());
                    }

                    if (ent.getSleep_spo2().getAvg() != 0) {
                        pi.setPoHeartSleepAvg((int) Math.round(ent.getSleep_spo2().getAvg()));
                    }

                    if (ent.getLocal_datetime() != null) {
                        pi.setPoHeartDate(ent.getLocal_datetime());
                    }
                    if (ent.getSpo2().getMax() != 0) {
                        pi.setPoHeartDayMax((int) ent.getSpo2().getMax());
                    }
                    if (ent.getSpo2().getMin() != 0) {
                        pi.setPoHeartDayMin((int) ent.getSpo2().getMin());
                    }
                    if (ent.getSpo2_enum() != null) {
                        pi.setPoHeartData(ent.getSpo2_enum());
                    }
                    if (ent.getSpo2().getAvg() != 0) {
                        pi.setPoHeartDayAvg((int) Math.round(ent.getSpo2().getAvg()));
                    }
                    setData(pi);
                } else {
                    setData(null);
                }
            }
        }

        /**
         * Empty; the requests here report through MyObserver callbacks, not through this listener.
         */
        @Override
        public void onHttpResponse(int requestCode, String resultJson, Exception e) {

        }

        /**
         * Selection events are only logged, together with the visible and full axis ranges.
         */
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Log.i("Entry selected", e.toString());
            Log.i("LOW HIGH", "low: " + bloodOxygenLineChart.getLowestVisibleX() + ", high: " + bloodOxygenLineChart.getHighestVisibleX());
            Log.i("MIN MAX", "xMin: " + bloodOxygenLineChart.getXChartMin() + ", xMax: " + bloodOxygenLineChart.getXChartMax() + ", yMin: " + bloodOxygenLineChart.getYChartMin() + ", yMax: " + bloodOxygenLineChart.getYChartMax());
        }

        @Override
        public void onNothingSelected() {
            Log.i("Nothing selected", "Nothing selected.");
        }


        /**
         * The return control closes the activity.
         */
        @Override
        public void onReturnClick(View view) {
            finish();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
    }
