/*
 * Shows a person's blood pressure readings as a candlestick chart for one day, week, month or
 * year, with highest, lowest and average text beside it. Tab and arrow clicks change dateUnit and
 * the shared startDate, and refreshDate then sets up the x axis, marker, date label and
 * right-arrow state before it starts a fetch. syncData turns the period into a start/end range in
 * milliseconds in userTimeZone and GETs grouped stats. UpdateUI places the results into fixed
 * slots: 24 hours, 7 days, the days of the month, or 12 months. setData then draws one candle per
 * slot. When careeId is set, the day view first calls getUserLocation so that userTimeZone is
 * known before syncData runs.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.formatter.DateXAxisValueFormatter;
import com.telveno.coco.formatter.DayXAxisValueFormatter;
import com.telveno.coco.formatter.WeekXAxisValueFormatter;
import com.telveno.coco.formatter.YearXAxisValueFormatter;
import com.telveno.coco.model.BloodPressure;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.view.BloodPressureMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;
import com.melrenia.zhbraceletsdk.bean.OffLineBPInfo;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

/**
 * The screen is driven by clicks, picker results and HTTP callbacks. careeId is read in onCreate
 * and decides whose data is requested and how the label is built.
 */
public class BloodPressureActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnHttpResponseListener, OnBottomDragListener,
        OnChartValueSelectedListener {

    /**
     * Log tag for the out-of-range slot messages written in UpdateUI.
     */
    private static final String TAG = "BloodPressureActivity";

    // request codes passed from syncData to UpdateUI
    private static final int CODE_REQUEST_BLOOD_PRESSURE_DAY = 83;
    private static final int CODE_REQUEST_BLOOD_PRESSURE_WEEK = 84;
    private static final int CODE_REQUEST_BLOOD_PRESSURE_MONTH = 85;
    private static final int CODE_REQUEST_BLOOD_PRESSURE_YEAR = 86;

    /**
     * The four period tabs. switchTab highlights exactly one of them and resets the other three.
     */
    private TextView tabDateDay;
    private TextView tabDateWeek;
    private TextView tabDateMonth;
    private TextView tabDateYear;

    /**
     * Arrows that step the period back or forward. refreshDate disables the right arrow when the
     * next period would begin after the current time.
     */
    private ImageView selectDateLeft;
    private ImageView selectDateRight;
    /**
     * Shows dateStr, with timeZone appended for a caree. Tapping it opens the date picker only in
     * the day and week views.
     */
    private TextView tvDate;
    /**
     * These hold "systolic/diastolic" strings built in setData, or "-" when no list was given.
     */
    private TextView tvBPHighest;
    private TextView tvBPLowest;
    private TextView tvBPAverage;

    /**
     * A single candle dataset is created on the first setData and refilled on later calls.
     */
    private CandleStickChart bloodPressureChart;
    /**
     * Request code for the date picker, matched in onActivityResult.
     */
    private static final int REQUEST_TO_DATE_PICKER = 10;

    /**
     * Chooses the branch taken in selectDate, refreshDate and syncData.
     */
    private int dateUnit = 0; // 0:日; 1:周 ; 2:月; 3:年
    /**
     * Built by refreshDate. setData writes it back to tvDate without the time zone suffix.
     */
    private String dateStr = "";

    /**
     * The date currently shown. The four per-unit dates below keep each tab's own position, so
     * switching tabs restores where that tab was left. In the week view refreshDate replaces
     * startDate with TimeUtil.getLastSunday(startDate) but leaves startDateW unchanged.
     */
    private Date startDate;
    private Date startDateD;
    private Date startDateW;
    private Date startDateM;
    private Date startDateY;
    /**
     * Despite its name, it holds the first record's local_datetime with "T" replaced by a space.
     * UpdateUI sets it for a caree in the week and month views, and refreshDate appends it to the
     * label.
     */
    private String timeZone = "";

    /**
     * With no extra, careeId is null in onCreate, so the current user's own data is shown.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BloodPressureActivity.class);
        return intent;
    }

    /**
     * The id is stored under the key from getPageCareeId, and onCreate reads it back with the same
     * key.
     */
    public static Intent createIntent(Context context, String careId) {
        Intent intent = new Intent(context, BloodPressureActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careId);
        return intent;
    }

    /**
     * Starts as the device's time zone ID. getUserLocation may replace it with a server value. It
     * is used to build request ranges and to place timestamps into slots.
     */
    private String userTimeZone=TimeZone.getDefault().getID();

    /**
     * careeId must be read before initData, because initData and refreshDate branch on whether it
     * is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    /**
     * Looks up the views and applies the chart settings that stay the same for every period. The
     * x-axis formatter and marker are replaced per period in refreshDate.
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
        tvBPHighest = findView(R.id.tv_blood_pressure_highest);
        tvBPLowest = findView(R.id.tv_blood_pressure_lowest);
        tvBPAverage = findView(R.id.tv_blood_pressure_average);
        bloodPressureChart = findView(R.id.mp_candlestickchart_bloodpressure);

        // Lets values at the edges of the chart draw outside the content area instead of being cut
        // off.
        bloodPressureChart.setClipValuesToContent(false);
        bloodPressureChart.getDescription().setEnabled(false);
        bloodPressureChart.setPinchZoom(false);
        bloodPressureChart.setDrawGridBackground(false);
        bloodPressureChart.setScaleEnabled(false);
        // Only a default; each refreshDate branch installs a formatter that fits its own period.
        DateXAxisValueFormatter xAxisFormatter = new DateXAxisValueFormatter(bloodPressureChart);
        XAxis xAxis = bloodPressureChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(R.color.gray);
        // The second argument false asks for about six labels without forcing exactly six.
        xAxis.setLabelCount(6, false);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        YAxis leftAxis = bloodPressureChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setTextColor(R.color.gray);
        // Keeping zero on the axis puts empty slots, which are drawn as zero candles, at the
        // bottom rather than rescaling around them.
        leftAxis.setStartAtZero(true);
        YAxis rightAxis = bloodPressureChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = bloodPressureChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Every per-unit date starts at now, so each tab first opens on the current period.
     * refreshDate then starts the fetch for the initial day view.
     */
    @Override
    public void initData() {
        Date now = new Date();
        // The chained assignment gives all five fields the same Date instance. Later moves replace
        // the references rather than changing that object.
        startDateY = startDateM = startDateW = startDateD = startDate = now;
        if(careeId!=null){
            getUserLocation();
        }
        refreshDate();
    }

    /**
     * All clickable views route to onClick. Chart taps go to onValueSelected.
     */
    @Override
    public void initEvent() {
        bloodPressureChart.setOnChartValueSelectedListener(this);
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // When ToolUtil.avoidRepeatClick returns true the tap is dropped, so a quick second tap
        // does not repeat the action.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tab_date_day || id == R.id.tab_date_week || id == R.id.tab_date_month
                || id == R.id.tab_date_year) {
            switchTab(view.getId());
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) {
            selectDate(view.getId());
        } else if (id == R.id.tv_date) {
            // The picker is offered only for day and week. In the month and year views, tapping
            // the date does nothing.
            if (dateUnit == 0 || dateUnit == 1) {
                // The picker arrays use a zero-based month: the minimum {1971, 0, 1} is the first
                // day of that year, and the maximum is today.
                int[] maxDate = TimeUtil.getPickerDate(new Date());
                int[] selectedDate = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(context, new int[]{1971, 0, 1},
                        maxDate, selectedDate);
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    /**
     * Only a RESULT_OK from the date picker changes state. Any other result or request code is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> dateDetailList = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // The list holds at least year, zero-based month and day, so month index 0
                    // becomes "1" in the string built below.
                    if (dateDetailList != null && dateDetailList.size() >= 3) {
                        int[] newDate = new int[dateDetailList.size()];
                        for (int i = 0; i < dateDetailList.size(); i++) {
                            newDate[i] = dateDetailList.get(i);
                        }
                        // The chosen day is parsed at midnight in userTimeZone, so the day's range
                        // lines up with syncData's time zone.
                        Date selectedDate = TimeUtil.str2Date2(newDate[0] + "-" + (newDate[1] + 1) + "-" + newDate[2] + " 00:00:00",userTimeZone);
                        // A date after now shows a toast and leaves the current period as it was.
                        if (TimeUtil.isAfter(selectedDate, new Date())) {
                            showShortToast(R.string.tips_date_max_around);
                            return;
                        }
                        // The result always goes into the day slot, even in the week view.
                        // refreshDate then handles startDate according to the current dateUnit.
                        startDateD = selectedDate;
                        startDate = startDateD;
                        refreshDate();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the entry and the chart bounds. The value shown to the user comes from the marker
     * that refreshDate installs.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + bloodPressureChart.getLowestVisibleX() + ", high: " + bloodPressureChart.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + bloodPressureChart.getXChartMin() + ", xMax: " + bloodPressureChart.getXChartMax() + ", yMin: " + bloodPressureChart.getYChartMin()
                + ", yMax: " + bloodPressureChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onDragBottom(boolean bottom) {

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

    }

    /**
     * The return control closes the screen.
     */
    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears all four tab styles first, then highlights the chosen tab. It sets dateUnit and
     * restores that unit's saved date into startDate before refreshing.
     */
    private void switchTab(int tabId) {
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);
        if (tabId == R.id.tab_date_day) {
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateD;
        } else if (tabId == R.id.tab_date_week) {
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateW;
        } else if (tabId == R.id.tab_date_month) {
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateM;
        } else if (tabId == R.id.tab_date_year) {
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
            startDate = startDateY;
        }
        refreshDate();
    }

    /**
     * Moves the current period one step back (left) or forward (right): one day, seven days, one
     * month or one year. The new date is stored in that unit's slot.
     */
    private void selectDate(int selectId) {
        // The direction is -1 or +1, used by the day, month and year moves. The week move uses ±7
        // days instead.
        int date = (selectId == R.id.select_date_left) ? -1 : 1;
        Date newDate;
        if (dateUnit == 0) {
            newDate = TimeUtil.moveDateDay(startDate, date);
            startDateD = newDate;
        } else if (dateUnit == 1) {
            newDate = (selectId == R.id.select_date_left) ? TimeUtil.moveDateDay(startDate, -7) : TimeUtil.moveDateDay(startDate, 7);
            startDateW = newDate;
        } else if (dateUnit == 2) {
            newDate = TimeUtil.moveDateMonth(startDate, date);
            startDateM = newDate;
        } else {
            newDate = TimeUtil.moveDateYear(startDate, date);
            startDateY = newDate;
        }
        // A step that lands after now is dropped without refreshing. refreshDate normally disables
        // the right arrow before that can happen.
        if (TimeUtil.isAfter(newDate, new Date())) {
            return;
        }
        startDate = newDate;
        refreshDate();
    }


    /**
     * calDetail is used as year, one-based month, day of month and one-based day of week, as the
     * "- 1" array lookups show. Each branch sets the axis range, formatter and marker, dateStr and
     * the right-arrow state, then starts a fetch.
     */
    private void refreshDate() {
        int[] calDetail = TimeUtil.getDateWeekDetail(startDate);
        String dayOfWeek = TimeUtil.Day.DAY_OF_WEEK_NAMES[calDetail[3] - 1];
        String monthAndDate = TimeUtil.Day.MONTH_NAMES_SHORT[calDetail[1] - 1] + " " + calDetail[2];
        String yearStr = String.valueOf(calDetail[0]);
        if (dateUnit == 0) {
            DateXAxisValueFormatter xAxisFormatter = new DateXAxisValueFormatter(bloodPressureChart);
            XAxis xAxis = bloodPressureChart.getXAxis();
            xAxis.setLabelCount(6, false);
            // A range of -0.5 to 23.5 centres 24 hourly slots at x values 0 to 23, with half a
            // slot of margin at each end.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(23.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            BloodPressureMarkerView mv = new BloodPressureMarkerView(this, xAxisFormatter);
            mv.setChartView(bloodPressureChart);
            bloodPressureChart.setMarker(mv);

            // "Today" is added only when the user views their own data for the current day.
            if (TimeUtil.getDayDiff(startDate, new Date()) == 0&&careeId==null) {
                dateStr = getString(R.string.today) + ", " + monthAndDate + ", " + yearStr;
            } else {
                dateStr = monthAndDate + ", " + yearStr;
            }
            // The right arrow is disabled when the next day would begin after now.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 1), new Date())) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // For a caree, getUserLocation fetches the time zone first and then calls syncData
            // itself. For the current user, the fetch starts at once.
            if(careeId!=null){
                getUserLocation();
            }else syncData();
        } else if (dateUnit == 1) {
            WeekXAxisValueFormatter xAxisFormatter = new WeekXAxisValueFormatter(bloodPressureChart);
            XAxis xAxis = bloodPressureChart.getXAxis();
            // Seven daily slots at x values 0 to 6. This branch keeps whatever label count was set
            // before.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(6.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            BloodPressureMarkerView mv = new BloodPressureMarkerView(this, xAxisFormatter);
            mv.setChartView(bloodPressureChart);
            bloodPressureChart.setMarker(mv);

            // Slot 0 in UpdateUI's week list is measured from this adjusted startDate. The label
            // covers that day through six days later, with the year taken from calDetail of the
            // date before the adjustment.
            Date from = TimeUtil.getLastSunday(startDate);
            startDate = from;
            Date end = TimeUtil.moveDateDay(startDate, 6);
            int[] fromDetail = TimeUtil.getDateWeekDetail(from);
            int[] endDetail = TimeUtil.getDateWeekDetail(end);
            dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[fromDetail[1] - 1] + " "
                    + fromDetail[2] + " - "
                    + TimeUtil.Day.MONTH_NAMES_SHORT[endDetail[1] - 1] + " "
                    + endDetail[2] + ", "
                    + yearStr;
            // Disabled when the start of the next week would be after now.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 7), new Date())) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // Unlike the day view, this branch calls syncData directly even for a caree, using the
            // current userTimeZone.
            syncData();
        } else if (dateUnit == 2) {
            DayXAxisValueFormatter xAxisFormatter = new DayXAxisValueFormatter(bloodPressureChart);
            XAxis xAxis = bloodPressureChart.getXAxis();
            xAxis.setLabelCount(6, false);
            // For a 30-day month the maximum is 29.5, so slots 0 to 29 hold days 1 to 30.
            // Converting the float to a String and back gives the same value.
            int days = TimeUtil.getDaysOfMonth(startDate);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(Float.valueOf(String.valueOf(days - 0.5f)));
            xAxis.setValueFormatter(xAxisFormatter);
            BloodPressureMarkerView mv = new BloodPressureMarkerView(this, xAxisFormatter);
            mv.setChartView(bloodPressureChart);
            bloodPressureChart.setMarker(mv);

            dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[calDetail[1] - 1] + ", " + yearStr;
            // Builds "year-month-01" and pads months below 10 with a leading zero so parseDate
            // receives a two-digit month.
            String firstDateOfMonth = String.valueOf(TimeUtil.getYear(startDate)) +
                    "-" + (TimeUtil.getMonth(startDate) < 10 ? "0" : "") +
                    TimeUtil.getMonth(startDate) + "-01";
            try {
                // Disabled when the first day of the next month is after now. If parsing fails,
                // the stack trace is printed and the arrow keeps its previous state.
                if (TimeUtil.isAfter(TimeUtil.moveDateMonth(TimeUtil.parseDate(firstDateOfMonth), 1), new Date())) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            syncData();
        } else {
            YearXAxisValueFormatter xAxisFormatter = new YearXAxisValueFormatter(bloodPressureChart);
            XAxis xAxis = bloodPressureChart.getXAxis();
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMinimum(-0.5f);
            // Twelve monthly slots at x values 0 to 11.
            xAxis.setAxisMaximum(11.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            BloodPressureMarkerView mv = new BloodPressureMarkerView(this, xAxisFormatter);
            mv.setChartView(bloodPressureChart);
            bloodPressureChart.setMarker(mv);

            dateStr = yearStr;
            try {
                // Same check as the month view, using January 1 of the following year.
                if (TimeUtil.isAfter(TimeUtil.moveDateYear(TimeUtil.parseDate(TimeUtil.getYear(startDate) + "-01-01"), 1), new Date())) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            syncData();
        }
        // The time zone text is appended only for a caree and only once timeZone is non-empty,
        // which needs at least one earlier week or month response.
        if (careeId!=null&&timeZone!=null&&!timeZone.equals("")){
            tvDate.setText(dateStr +", "+timeZone);
        }else  tvDate.setText(dateStr);
    }

    /**
     * The candle entries are shared across calls. setData empties the list and refills it, and the
     * existing dataset receives this same list through setValues.
     */
    ArrayList<CandleEntry> values = new ArrayList<>();


    /**
     * Each slot i becomes CandleEntry(x=i, high=sys, low=dia, open=sys, close=dia). When systolic
     * is above diastolic, open is above close, so the candle uses the decreasing colour and fill.
     * Empty slots arrive as zero readings.
     */
    private void setData(List<OffLineBPInfo> tgtBloodPressures) {
        tvDate.setText(dateStr);

        // removeAll with the list itself as the argument empties it.
        values.removeAll(values);
        float yMax = 0f;
        float yMin = 0f;
        String maxBPStr = "-";
        String minBPStr = "-";
        String avgBPStr = "-";
        float avgBPSys = 0f;
        float avgBPDia = 0f;
        int countAvgBPSys = 0;
        int countAvgBPDia = 0;
        if (tgtBloodPressures != null) {
            for (int i = 0; i < tgtBloodPressures.size(); i++) {
                OffLineBPInfo bp = tgtBloodPressures.get(i);
                float sys =bp.getOffLineBPInfoInfoSBP();
                float dia =bp.getOffLineBPInfoInfoDBP();
                values.add(new CandleEntry(i, sys, dia, sys, dia));
                // Tracks the highest systolic. The yMax == 0 test lets the first slot set it even
                // when that slot is zero, so systolic values 0, 120, 135 give "0/0", then "120/…",
                // then "135/…". If every slot is zero the text stays "0/0".
                if (yMax == 0 || sys > yMax) {
                    maxBPStr = String.valueOf((int) sys) + "/" + String.valueOf((int) dia);
                    yMax = sys;
                }
                // The lowest ignores zero systolic values. Systolic 0, 120, 110 gives 120 and then
                // 110.
                if (sys > 0 && (yMin == 0 || sys < yMin)) {
                    minBPStr = String.valueOf((int) sys) + "/" + String.valueOf((int) dia);
                    yMin = sys;
                }
                // Zero readings are counted separately so the average divides only by the non-zero
                // slots. Seven slots with systolic 120 and 130 give 250 / (7 - 5) = 125.
                if (sys > 0) {
                    avgBPSys += sys;
                } else {
                    countAvgBPSys++;
                }
                if (dia > 0) {
                    avgBPDia += dia;
                } else {
                    countAvgBPDia++;
                }
            }
            // With every slot at zero this is float 0/0, which gives NaN rather than an exception.
            // (int) NaN is 0, so the average text becomes "0/0".
            avgBPSys /= tgtBloodPressures.size() - countAvgBPSys;
            avgBPDia /= tgtBloodPressures.size() - countAvgBPDia;
            // The cast truncates, so an average of 125.7 is shown as 125.
            avgBPStr = String.valueOf((int) Math.abs(avgBPSys)) + "/" + String.valueOf((int) Math.abs(avgBPDia));
        }
        // When no list is given, a single zero candle keeps the dataset non-empty.
        if (values.size() == 0) {
            values.add(new CandleEntry(0, 0, 0, 0, 0));
        }

        tvBPHighest.setText(maxBPStr);
        tvBPLowest.setText(minBPStr);
        tvBPAverage.setText(avgBPStr);
        YAxis leftAxis = bloodPressureChart.getAxisLeft();
        // A NaN or zero average fails this test. In that case no limit lines are drawn.
        leftAxis.removeAllLimitLines();
        // Two dashed lines mark the average systolic and diastolic levels.
        if (avgBPDia > 0 && avgBPSys > 0) {
            LimitLine ll1 = new LimitLine(avgBPSys, "");
            ll1.setLineWidth(1f);
            ll1.enableDashedLine(10f, 10f, 0f);
            ll1.setLineColor(Color.parseColor("#FFFF4F01"));
            leftAxis.addLimitLine(ll1);
            LimitLine ll2 = new LimitLine(avgBPDia, "");
            ll2.setLineWidth(1f);
            ll2.enableDashedLine(10f, 10f, 0f);
            ll2.setLineColor(Color.parseColor("#FFFFE283"));
            leftAxis.addLimitLine(ll2);
        }
        // After the first call, the existing dataset is refilled and the data and chart are
        // notified so the axis ranges are recalculated before redrawing.
        if (bloodPressureChart.getData() != null && bloodPressureChart.getData().getDataSetCount() > 0) {
            CandleDataSet set1 = (CandleDataSet) bloodPressureChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            bloodPressureChart.getData().notifyDataChanged();
            bloodPressureChart.notifyDataSetChanged();
            bloodPressureChart.invalidate();
        } else {
            // First call only: creates and styles the single dataset that later calls refill.
            CandleDataSet set1 = new CandleDataSet(values, "Blood Pressure bar");
            set1.setShadowColor(Color.DKGRAY);
            set1.setShadowWidth(0.7f);
            set1.setDecreasingColor(Color.parseColor("#FFF57823"));
            set1.setDecreasingPaintStyle(Paint.Style.FILL);
            set1.setIncreasingColor(Color.rgb(122, 242, 84));
            set1.setIncreasingPaintStyle(Paint.Style.STROKE);
            set1.setNeutralColor(Color.BLUE);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawIcons(false);
            set1.setBarSpace(0.3f);

            ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // Flips each new dataset's value-label setting from whatever it currently is. It runs
            // once, when the dataset is created.
            for (ICandleDataSet iSet : dataSets) {
                CandleDataSet set = (CandleDataSet) iSet;
                set.setDrawValues(!set.isDrawValuesEnabled());
            }

            CandleData data = new CandleData(dataSets);
            data.setValueTextSize(10f);
            bloodPressureChart.setData(data);
            bloodPressureChart.notifyDataSetChanged();
            bloodPressureChart.invalidate();
        }
    }
    /**
     * Both callers run it only when careeId is non-null, so the request goes to "users/" plus
     * careeId. The parsed list is scanned and the last non-empty time_zone wins. syncData is then
     * called even if no time zone was found. On failure only the loading indicator is hidden and
     * no data is fetched.
     */
    private void getUserLocation() {
        String url = careeId != null ? "users/" + careeId :
                !TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId()) ? "users/" + ApplicationController.getInstance().getCurrentUserId() :
                        "https://api.vitals.example/v1//HAPI/users/{{user_uuid}}";
        showLoading();
        RequestUtils.get(getActivity(), url, new HashMap<String, Object>(), 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String data) {
                List<UserTimezone> da = (List<UserTimezone>) JSON.parseArray(data, UserTimezone.class);
                // A null parse result leaves userTimeZone unchanged.
                if (da != null) {
                    for (int i = 0; i < da.size(); i++) {
                        if (!TextUtils.isEmpty(da.get(i).getTime_zone()))
                            userTimeZone=da.get(i).getTime_zone();
                    }
                }
                syncData();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg, String code) {
                hideLoading();

            }
        });
    }
    /**
     * Builds the request for the current period: a caree's stats, the current user's stats, or a
     * fixed address when no user id is known. The response goes to UpdateUI along with the request
     * code for this period.
     */
    private void syncData() {
        String url;
        if (careeId != null) {
            url = "users/" + careeId + "/blood-pressure/stats";
        } else if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
            url = "users/" + ApplicationController.getInstance().getCurrentUserId() + "/blood-pressure/stats";
        } else {
            url = "https://api.vitals.example/v1//users/{user_uuid}/blood-pressure";
        }
        Map<String, Object> params = new HashMap<>();
        int request = 0;
        BigInteger start = null;
        BigInteger end = null;
        String groupby = null;
        if (dateUnit == 0) {
            // getoftime's result is multiplied by 1000L, so it is in seconds and start is in
            // milliseconds. The end adds 86,400,000 ms minus 1,000, which is the last second of
            // the day. The int product 86400 * 1000 fits in an int before it is added to the long.
            start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L + 86400 * 1000 - 1 * 1000);
            Log.e("时间查询", TimeUtil.timeStamp2Date2(start+"","yyyy-MM-dd HH:mm:ss",userTimeZone)+TimeUtil.timeStamp2Date2(end+"","yyyy-MM-dd HH:mm:ss",userTimeZone));
            request = CODE_REQUEST_BLOOD_PRESSURE_DAY;
            groupby = "day";
        } else if (dateUnit == 1) {
            start = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L);
            // 86400 * 7 * 1000 is 604,800,000, which still fits in an int. The range ends one
            // second before the next week starts.
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))*1000L + 86400 * 7 * 1000 - 1 * 1000);
            request = CODE_REQUEST_BLOOD_PRESSURE_WEEK;
            groupby = "week";

        } else if (dateUnit == 2) {
            // The month and year ranges come from startDateM and startDateY rather than startDate.
            // The end is the last day of the month plus one day minus one second.
            Date start_date = TimeUtil.getminDateofMonth(startDateM);
            Date end_date = TimeUtil.getlastDateofMonth(start_date);
            start = BigInteger.valueOf(TimeUtil.getoftime(start_date, TimeZone.getTimeZone(userTimeZone))*1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(end_date, TimeZone.getTimeZone(userTimeZone))*1000L + 86400 * 1000 - 1 * 1000);
            request = CODE_REQUEST_BLOOD_PRESSURE_MONTH;
            groupby = "month";
        } else {
            // Covers the first day of the year through the last second of its last day.
            start = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))*1000L + 86400 * 1000 - 1 * 1000);
            request = CODE_REQUEST_BLOOD_PRESSURE_YEAR;
            groupby = "year";
        }
        params.put("start", start);
        params.put("end", end);
        params.put("groupby", groupby);
        Log.e("activity data——url", url);
        Log.e("activity data——日期", start + "" + end);
        showLoading();
        // An effectively final copy, so the anonymous observer can read the request code.
        int finalRequest = request;
        RequestUtils.get(BloodPressureActivity.this, url, params, 1, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String data) {
                hideLoading();
                UpdateUI(data, finalRequest);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg, String code) {
                hideLoading();
                // On failure, the error message and code are passed to RequireLogin after the
                // loading indicator is hidden.
                RequireLogin(errorMsg, code);
            }
        });
    }

    /**
     * Parses the response into BloodPressure records and builds a list with one zero reading per
     * slot for the requested period. Each record then replaces the slot its timestamp falls into,
     * so a later record in the same slot overwrites an earlier one. A null parse result draws an
     * empty chart through setData(null).
     */
    private void UpdateUI(String data, int request) {
        List<OffLineBPInfo> dataListSystolicDiastolic=null;
        List<BloodPressure> da = (List<BloodPressure>) JSON.parseArray(data, BloodPressure.class);
        if (request == CODE_REQUEST_BLOOD_PRESSURE_WEEK) {
            if (da != null) {

                dataListSystolicDiastolic = new ArrayList<>(7);
                for (int i = 0; i < 7; i++) {
                    OffLineBPInfo bp = new OffLineBPInfo();
                    bp.setOffLineBPInfoInfoDBP(0);
                    bp.setOffLineBPInfoInfoSBP(0);
                    bp.setOffLineBPInfoTime("");
                    dataListSystolicDiastolic.add(bp);
                }
                for (int i = 0; i < da.size(); i++) {
                    BloodPressure bp = da.get(i);
                    // The slot is the day difference from the week's starting day, so a record
                    // three days later goes to slot 3.
                    int index =  TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(bp.getTimestamp(), userTimeZone));
                    OffLineBPInfo bpInfo = new OffLineBPInfo();
                    bpInfo.setOffLineBPInfoTime(TimeUtil.timeStamp2Date2(bp.getTimestamp()+"","yyyy-MM-dd HH:mm:ss",userTimeZone));
                    // Each slot shows the minimum of that record's systolic and diastolic stats.
                    bpInfo.setOffLineBPInfoInfoSBP((int) bp.getSystolic().getMin());
                    bpInfo.setOffLineBPInfoInfoDBP((int)bp.getDiastolic().getMin());
                    if (index >= 0 && index < 7) {
                        dataListSystolicDiastolic.set(index, bpInfo);
                    } else {
                        Log.e(TAG, "(WEEK)Out of bound blood pressure value, date=" + bp.getLocal_datetime() + " index=" + index);
                    }
                }
                // For a caree, the label suffix comes from the first record's local datetime. The
                // month branch does the same, but the year and day branches do not.
                if(careeId!=null&&!da.isEmpty()&&da.get(0).getLocal_datetime()!=null){
                    timeZone = da.get(0).getLocal_datetime().replace("T"," ");
                }
                setData(dataListSystolicDiastolic);
            } else {
                setData(null);
            }
        }else if (request == CODE_REQUEST_BLOOD_PRESSURE_MONTH) {
            if (da != null) {
                int days = TimeUtil.getDaysOfMonth(startDate);
                dataListSystolicDiastolic = new ArrayList<>(days);
                for (int i = 0; i < days; i++) {
                    OffLineBPInfo bp = new OffLineBPInfo();
                    bp.setOffLineBPInfoInfoDBP(0);
                    bp.setOffLineBPInfoInfoSBP(0);
                    bp.setOffLineBPInfoTime("");
                    dataListSystolicDiastolic.add(bp);
                }
                for (int i = 0; i < da.size(); i++) {
                    BloodPressure bp = da.get(i);
                    Date str_time = TimeUtil.TimestampToData(bp.getTimestamp(), userTimeZone);
                    // The slot is the day of the month in userTimeZone minus one, so the 1st goes
                    // to slot 0.
                    int index = TimeUtil.getDateDetail(str_time,userTimeZone)[2] - 1;
                    OffLineBPInfo bpInfo = new OffLineBPInfo();
                    bpInfo.setOffLineBPInfoTime(TimeUtil.timeStamp2Date2(bp.getTimestamp()+"","yyyy-MM-dd HH:mm:ss",userTimeZone));
                    bpInfo.setOffLineBPInfoInfoSBP((int) bp.getSystolic().getMin());
                    bpInfo.setOffLineBPInfoInfoDBP((int)bp.getDiastolic().getMin());
                    if (index >= 0 && index < days) {
                        dataListSystolicDiastolic.set(index, bpInfo);
                    } else {
                        Log.e(TAG, "(MONTH)Out of bound blood pressure value, date=" + bp.getLocal_datetime() + " index=" + index);
                    }
                }
                if(careeId!=null&&!da.isEmpty()&&da.get(0).getLocal_datetime()!=null){
                    timeZone = da.get(0).getLocal_datetime().replace("T"," ");
                }
                setData(dataListSystolicDiastolic);
            }else {
                setData(null);
            }
        }else if (request == CODE_REQUEST_BLOOD_PRESSURE_YEAR) {
            if (da != null) {
                dataListSystolicDiastolic = new ArrayList<>(12);
                for (int i = 0; i < 12; i++) {
                    OffLineBPInfo bp = new OffLineBPInfo();
                    bp.setOffLineBPInfoInfoDBP(0);
                    bp.setOffLineBPInfoInfoSBP(0);
                    bp.setOffLineBPInfoTime("");
                    dataListSystolicDiastolic.add(bp);
                }
                for (int i = 0; i < da.size(); i++) {
                    BloodPressure bp = da.get(i);
                    Date str_time = TimeUtil.TimestampToData(bp.getTimestamp(), userTimeZone);
                    // The slot is the month in userTimeZone minus one, so January goes to slot 0.
                    int index = TimeUtil.getDateDetail(str_time,userTimeZone)[1] - 1;
                    OffLineBPInfo bpInfo = new OffLineBPInfo();
                    bpInfo.setOffLineBPInfoTime(TimeUtil.timeStamp2Date2(bp.getTimestamp()+"","yyyy-MM-dd HH:mm:ss",userTimeZone));
                    bpInfo.setOffLineBPInfoInfoSBP((int) bp.getSystolic().getMin());
                    bpInfo.setOffLineBPInfoInfoDBP((int)bp.getDiastolic().getMin());
                    if (index >= 0 && index < 12) {
                        dataListSystolicDiastolic.set(index, bpInfo);
                    } else {
                        Log.e(TAG, "(YEAR)Out of bound blood pressure value, date=" + bp.getLocal_datetime() + " index=" + index);
                    }
                }
                setData(dataListSystolicDiastolic);
            }else {
                setData(null);
            }
        }else if (request == CODE_REQUEST_BLOOD_PRESSURE_DAY) {
            if (da != null) {
                dataListSystolicDiastolic = new ArrayList<>(24);
                for (int i = 0; i < 24; i++) {
                    OffLineBPInfo bp = new OffLineBPInfo();
                    bp.setOffLineBPInfoInfoDBP(0);
                    bp.setOffLineBPInfoInfoSBP(0);
                    bp.setOffLineBPInfoTime("");
                    dataListSystolicDiastolic.add(bp);
                }
                // The day view reads hourly readings only when the response has exactly two
                // elements, and takes them from the second one. In any other case all 24 slots
                // stay zero.
                if (da.size() == 2) {
                    List<BloodPressure.BloodPressureEnumBean>blood_pressure_enum= da.get(1).getBlood_pressure_enum();
                    if (blood_pressure_enum != null) {
                        for (int i = 0; i < blood_pressure_enum.size(); i++) {
                            BloodPressure.BloodPressureEnumBean bp = blood_pressure_enum.get(i);
                            // Readings without a local datetime are skipped.
                            if (bp.getLocal_datetime() != null) {
                                try {
                                    // hour of day in the user's time zone
                                    int index = TimeUtil.getWholeDetail(TimeUtil.timeStamp2Date2("" + bp.getTimestamp(), "yyyy-MM-dd HH:mm:ss", userTimeZone), "yyyy-MM-dd HH:mm:ss")[3];

                                    OffLineBPInfo bpInfo = new OffLineBPInfo();
                                    // Unlike the other views, the time stored here is the server's
                                    // local datetime string, not a timestamp formatted here.
                                    bpInfo.setOffLineBPInfoTime(bp.getLocal_datetime());
                                    bpInfo.setOffLineBPInfoInfoSBP((int) bp.getSystolic());
                                    bpInfo.setOffLineBPInfoInfoDBP((int) bp.getDiastolic());
                                    if (index < 24) {
                                        dataListSystolicDiastolic.set(index, bpInfo);
                                    } else {
                                        Log.e(TAG, "(DAY)Out of bound blood pressure value, date=" + bp.getLocal_datetime() + " index=" + index);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Always called while the parse result is non-null, so the chart and text refresh
                // even when no hourly reading was placed.
                setData(dataListSystolicDiastolic);
            } else {
                setData(null);
            }
        }


    }
}
