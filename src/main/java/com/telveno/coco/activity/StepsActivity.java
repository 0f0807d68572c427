/*
 * Shows one user's step totals and a bar chart of steps for a day, week, month or year, and lets
 * the user switch the period and step between periods. Startup reads the daily goal, device name
 * and an optional caree id from the intent, then initData either draws today at once or, for a
 * caree on a BT1 device, first loads that user's time zone. Every period change ends in
 * refreshDate, which reshapes the x axis, builds the header text and the right-arrow state, sets
 * the target and requests data. BT1 devices go straight to syncData; others go through
 * SyncFitBitData, which posts a sync and calls syncData on success. UpdateUI turns the JSON reply
 * into per-bucket step counts, and setData draws them.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.formatter.DateXAxisValueFormatter;
import com.telveno.coco.formatter.DayXAxisValueFormatter;
import com.telveno.coco.formatter.WeekXAxisValueFormatter;
import com.telveno.coco.formatter.YearXAxisValueFormatter;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.ActivityBean;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.MapContainer;
import com.telveno.coco.view.XYMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

public class StepsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnChartValueSelectedListener {

    private static final String TAG = "StepsActivity";
    /**
     * Intent extra key for the daily step goal; it must match the literal key written by both
     * createIntent overloads.
     */
    private String GOAL_STEP = "GOAL_STEP";
    /**
     * Reused for every bar-bounds lookup in onValueSelected, so a tap on a bar does not allocate a
     * new rectangle.
     */
    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Selected period: 0 day, 1 week, 2 month, 3 year. It picks the axis layout in refreshDate and
     * the request range in syncData and SyncFitBitData, and through the request code it picks the
     * parsing branch in UpdateUI.
     */
    private int dateUnit = 0;
    private TextView tabDateDay;
    private TextView tabDateWeek;
    private TextView tabDateMonth;
    private TextView tabDateYear;
    private ImageView selectDateLeft;
    private ImageView selectDateRight;
    private TextView tvDate;
    private TextView tvStepsTarget;
    private TextView tvStepsTotal;
    private TextView tvStepsCompletion;
    private TextView tvStepsCalories;
    private TextView tvStepsDistance;
    private BarChart stepsBarChart;

    /**
     * Header text built by refreshDate; setData writes it back into tvDate without the time-zone
     * suffix that refreshDate may add.
     */
    private String dateStr = "";

    private String deviceName;
    /**
     * Suffix shown after the header text only when a caree id is set and this value is non-empty.
     */
    private String timeZone = "";
    /**
     * Date the current view is anchored to. The four per-unit dates below keep the last position
     * of each tab, so switching tabs restores where that tab was left instead of resetting to
     * today.
     */
    private Date startDate;
    private Date startDateY;
    private Date startDateM;
    private Date startDateW;
    private Date startDateD;

    /**
     * Request code matched in onActivityResult to recognise the date picker's result.
     */
    private static final int REQUEST_TO_DATE_PICKER = 10;

    private ZhBraceletService mBleService;
    private int stepTarget;
    /**
     * Zone ID used for every date calculation and request range. getUserLocation replaces it with
     * the last non-empty time zone in the server reply.
     */
    private String userTimeZone;

    /**
     * Daily goal from the intent, 8000 when the extra is absent; the week, month and year targets
     * in refreshDate are multiples of it.
     */
    private int goalStep;

    /**
     * Builds the intent for the user's own data. No caree id extra is added, so getStringExtra
     * yields null in onCreate and initData draws today straight away.
     */
    public static Intent createIntent(Context context, int goalstep, String deviceName) {
        return new Intent(context, StepsActivity.class).putExtra("Device", deviceName).putExtra("GOAL_STEP", goalstep);
    }

    /**
     * Builds the intent for another user's data. The caree id is stored under the key from
     * getPageCareeId, which is the key onCreate reads back, and the request methods then build
     * their URLs from that id.
     */
    public static Intent createIntent(Context context, int goalstep, String careeId, String deviceName) {
        return new Intent(context, StepsActivity.class).putExtra("GOAL_STEP", goalstep).putExtra("Device", deviceName).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    /**
     * Fetches the bracelet service from the application singleton. This runs before onCreate, so
     * nothing here may touch views or the intent.
     */
    public StepsActivity() {
        mBleService = ApplicationController.getInstance().getZhBraceletService();
        stepTarget = 0;
        userTimeZone = TimeZone.getDefault().getID(); // 默认时区，API返回后更新
    }

    /**
     * setData clears and refills this list on each redraw and then hands it to the chart's first
     * data set.
     */
    ArrayList<BarEntry> values = new ArrayList<>();

    /**
     * The intent extras are read before initData because initData chooses the loading path from
     * careeId and deviceName. Views are found before the first refresh, and listeners are attached
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        goalStep = getIntent().getIntExtra(GOAL_STEP, 8000);
        deviceName = getIntent().getStringExtra("Device");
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

        tvStepsTarget = findView(R.id.tv_steps_target);
        tvStepsTotal = findView(R.id.tv_steps_total);
        tvStepsCompletion = findView(R.id.tv_steps_completion);
        tvStepsCalories = findView(R.id.tv_steps_calories);
        tvStepsDistance = findView(R.id.tv_steps_distance);

        MapContainer mapContainer = findViewById(R.id.map_container);
        ScrollView scrollView = findViewById(R.id.sv_body);
        mapContainer.setScrollView(scrollView);

        stepsBarChart = findView(R.id.mp_barchart_steps);
        stepsBarChart.setDrawBarShadow(false);
        stepsBarChart.setDrawValueAboveBar(false);
        stepsBarChart.setClipValuesToContent(false);
        stepsBarChart.getDescription().setEnabled(false);
        stepsBarChart.setPinchZoom(false);
        stepsBarChart.setDrawGridBackground(false);
        stepsBarChart.setHighlightFullBarEnabled(true);
        stepsBarChart.setScaleEnabled(false);

        DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(stepsBarChart);
        XAxis xAxis = stepsBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        xAxis.setValueFormatter(formatter);
        // The range -0.5 to 23.5 centres bar indices 0 to 23 (one per hour) with half a slot of
        // margin on each side.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(23.5f);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis2 = stepsBarChart.getAxisLeft();
        // Asks for four left-axis labels without forcing them, so the library can choose round
        // steps. A minimum of 0 keeps the bars on the baseline.
        leftAxis2.setLabelCount(4, false);
        leftAxis2.setTextColor(getResources().getColor(R.color.alpha_6));
        leftAxis2.setAxisMinimum(0);
        stepsBarChart.getAxisRight().setEnabled(false);
        stepsBarChart.getLegend().setEnabled(false);
    }

    /**
     * Sets the shown target to the daily goal, anchors every tab to today in the user's zone, then
     * picks the first load.
     */
    @Override
    public void initData() {
        tvStepsTarget.setText(String.valueOf(goalStep));
        stepTarget = goalStep;
        // start date and time zone.
        startDateY = startDateM = startDateW = startDateD = startDate = TimeUtil.getDateFromTimezone(userTimeZone);
        // For the user's own data (no caree id), today is drawn immediately. With a caree id, data
        // is loaded only for BT1 devices, and only after getUserLocation has fetched that user's
        // zone, so the day boundaries follow that zone. For other devices nothing is requested
        // here.
        if (TextUtils.isEmpty(careeId)) {
            refreshDate();
        } else if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
            if (careeId == null) {
                syncData();
            } else {
                getUserLocation();
            }
        }
    }

    @Override
    public void initEvent() {
        stepsBarChart.setOnChartValueSelectedListener(this);
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    /**
     * Routes tab taps to switchTab, arrow taps to selectDate and taps on the date label to the
     * date picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_date_day || id == R.id.tab_date_week || id == R.id.tab_date_month
                || id == R.id.tab_date_year) {
            switchTab(v.getId());
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) {
            selectDate(v.getId());
        } else if (id == R.id.tv_date) {
            // The picker opens only in day and week views; taps in month and year views are
            // ignored. The picker is bounded from 1971, month index 0, day 1, up to today in the
            // user's zone, and it preselects the current anchor.
            if (dateUnit == 0 || dateUnit == 1) {
                int[] maxDate = TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone));
                int[] selectedDate = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(context, new int[]{1971, 0, 1}, maxDate, selectedDate);
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    /**
     * Only an OK result carrying at least three integers (year, zero-based month, day) is used;
     * anything else is silently ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_DATE_PICKER: {
                if (data == null) {
                    return;
                }
                ArrayList<Integer> dateIntArr = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                if (dateIntArr == null || dateIntArr.size() < 3) {
                    return;
                }
                int[] dateIntArrTmp = new int[dateIntArr.size()];
                for (int i = 0; i < dateIntArr.size(); i++) {
                    dateIntArrTmp[i] = dateIntArr.get(i);
                }
                // Picker months are zero-based, hence the +1. For example [y, 2, 5] becomes "y-3-5
                // 00:00:00", which is parsed as midnight in the user's zone.
                String tmpStr = dateIntArrTmp[0] + "-" + (dateIntArrTmp[1] + 1) + "-" + dateIntArrTmp[2] + " 00:00:00";
                Date tmpDate = TimeUtil.str2Date2(tmpStr, this.userTimeZone);
                // A future date is refused with a toast. Otherwise both the day anchor and the
                // current anchor take the picked date; in week view, refreshDate then snaps it to
                // that week's Sunday.
                if (TimeUtil.isAfter(tmpDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
                    showShortToast(R.string.tips_date_max_around);
                } else {
                    startDateD = startDate = tmpDate;
                    refreshDate();
                }
            }
            break;
        }
    }

    /**
     * Looks up the tapped bar's bounds and its pixel position on the left axis. The position
     * object comes from the library's pool and is handed back with recycleInstance.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;

        RectF bounds = onValueSelectedRectF;
        stepsBarChart.getBarBounds((BarEntry) e, bounds);
        MPPointF position = stepsBarChart.getPosition(e, YAxis.AxisDependency.LEFT);

        MPPointF.recycleInstance(position);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onDragBottom(boolean bottom) {
    }

    /**
     * The return control in the title bar closes this screen.
     */
    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resets all four tabs to the unselected look, then highlights the tapped tab, sets dateUnit
     * and restores that tab's remembered anchor before redrawing. An id that matches no tab leaves
     * dateUnit and startDate unchanged but still refreshes.
     */
    private void switchTab(int id) {
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);
        if (id == R.id.tab_date_day) {
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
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

    /**
     * @param operator id of the clicked arrow; left moves back, right moves forward
     */
    private void selectDate(int operator) {
        operator = operator == R.id.select_date_left ? -1 : +1;
        Date tmpDate;
        // Each unit updates its own remembered anchor before the future check. So a step past
        // today still changes startDateD, W, M or Y, even though startDate and the display stay
        // where they were.
        if (dateUnit == 0) {
            tmpDate = startDateD = TimeUtil.moveDateDay(startDate, operator);
        } else if (dateUnit == 1) {
            // A week step is seven days, so -1 becomes -7 and +1 becomes +7.
            operator = operator == -1 ? -7 : +7;
            tmpDate = startDateW = TimeUtil.moveDateDay(startDate, operator);
        } else if (dateUnit == 2) {
            tmpDate = startDateM = TimeUtil.moveDateMonth(startDate, operator);
        } else {
            tmpDate = startDateY = TimeUtil.moveDateYear(startDate, operator);
        }
        // Refuses moves that land after now in the user's zone. refreshDate also disables the
        // right arrow whenever the next period would start in the future.
        if (TimeUtil.isAfter(tmpDate, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }
        startDate = tmpDate;
        refreshDate();
    }

    /**
     * Reconfigures the chart for dateUnit, builds the header, sets the right arrow's state, sets
     * the period target and starts the data request. The request is asynchronous, so the bars and
     * totals change later, in setData.
     */
    private void refreshDate() {
        // Index 0 is the year, 1 the 1-based month, 2 the day of the month, and 3 a 1-based index
        // into the weekday names.
        int[] dateDetailArr = TimeUtil.getDateWeekDetail(startDate);
        String month = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetailArr[1] - 1];
        String date = String.valueOf(dateDetailArr[2]);
        String year = String.valueOf(dateDetailArr[0]);

        // Day view repeats the axis setup from initView, because the other tabs replace the
        // formatter and the axis range.
        if (dateUnit == 0) {
            DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(stepsBarChart);
            XAxis xAxis = stepsBarChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(23.5f);
            xAxis.setValueFormatter(formatter);
            xAxis.enableGridDashedLine(10f, 10f, 0f);

            // The marker gets no base date in day and year views, the week's Sunday in week view,
            // and the first of the month in month view.
            XYMarkerView mv = new XYMarkerView(this, formatter, null);
            mv.setChartView(stepsBarChart);
            stepsBarChart.setMarker(mv);

            // Today and yesterday get relative labels only for the user's own data; caree views
            // always use the plain weekday or month/day form.
            int dayDiff = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            if (dayDiff == 0 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.today) + String.format(", %s/%s", month, date);
                } else {
                    dateStr = getString(R.string.today) + String.format(", %s %s", month, date);
                }
            } else if (dayDiff == 1 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", month, date);
                } else {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", month, date);
                }
            } else {
                int week = dateDetailArr[3];
                // In the Chinese form, a fixed weekday label is added only when the weekday index
                // is 2; on other days only month/day is shown.
                if (Utils.isZh(getActivity())) {
                    dateStr = week == 2 ? String.format("%s %s/%s", "周一", month, date) : String.format("%s/%s", month, date);
                } else {
                    dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[week - 1], month, date);
                }
            }
            // The right arrow is disabled when the next day would be after now.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, +1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            // Request data based on the device.
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData(); // sync data once and query data from server.
            }
            // The day target is the plain daily goal; other views overwrite the shown target with
            // their own multiple.
            tvStepsTarget.setText(String.valueOf(goalStep));
            stepTarget = goalStep;
        } else if (dateUnit == 1) {
            WeekXAxisValueFormatter formatter = new WeekXAxisValueFormatter(stepsBarChart);
            XAxis xAxis = stepsBarChart.getXAxis();
            xAxis.setValueFormatter(formatter);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(6.5f);
            // The anchor snaps to the Sunday that starts its week, so syncData's seven-day range
            // and the bar offsets in UpdateUI both count from that Sunday.
            Date weekSunday = TimeUtil.getLastSunday(startDate);
            Date weekSat = TimeUtil.moveDateDay(weekSunday, 6);
            startDate = weekSunday;
            int[] dateWeekDetailSun = TimeUtil.getDateWeekDetail(weekSunday);
            int[] dateWeekDetailSat = TimeUtil.getDateWeekDetail(weekSat);
            String month2Sunday = TimeUtil.Day.MONTH_NAMES_SHORT[dateWeekDetailSun[1] - 1];
            String date2Sunday = String.valueOf(dateWeekDetailSun[2]);
            if (Utils.isZh(getActivity())) {
                // The Chinese header adds a this-week prefix when the week number of the Sunday
                // equals that of today.
                boolean currentWeek = TimeUtil.getWeek(weekSunday) == TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                dateStr = currentWeek ? String.format("本周，%s/%s - %s/%s", month2Sunday, date2Sunday, TimeUtil.Day.MONTH_NAMES_SHORT[dateWeekDetailSat[1] - 1], dateWeekDetailSat[2]) : String.format("%s/%s - %s/%s", month2Sunday, date2Sunday, TimeUtil.Day.MONTH_NAMES_SHORT[dateWeekDetailSat[1] - 1], dateWeekDetailSat[2]);
            } else {
                dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[dateWeekDetailSun[1] - 1] + " " + dateWeekDetailSun[2] + " - " + TimeUtil.Day.MONTH_NAMES_SHORT[dateWeekDetailSat[1] - 1] + " " + dateWeekDetailSat[2];
            }
            // The right arrow stays enabled only if the following Sunday is not after now.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, +7), TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }

            XYMarkerView mv = new XYMarkerView(this, formatter, startDate);
            mv.setChartView(stepsBarChart);
            stepsBarChart.setMarker(mv);
            String deviceName = DataManager.getInstance().getDeviceName();
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData(); // sync data once and query data from server.
            }
            // The week target is seven daily goals, for example 8000 × 7 = 56000.
            stepTarget = goalStep * 7;
            tvStepsTarget.setText(String.valueOf(stepTarget));
        } else if (dateUnit == 2) {
            DayXAxisValueFormatter formatter = new DayXAxisValueFormatter(stepsBarChart);
            XAxis xAxis = stepsBarChart.getXAxis();
            // The axis has one slot per day of the anchor's month; a 30-day month spans -0.5 to
            // 29.5.
            int daysOfMonth = TimeUtil.getDaysOfMonth(startDate);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(daysOfMonth - 0.5f);
            xAxis.setValueFormatter(formatter);
            if (Utils.isZh(getActivity())) {
                boolean currentMonth = TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone)) == dateDetailArr[1];
                dateStr = currentMonth ? String.format("本月，%s", month) : month;
            } else {
                dateStr = month;
            }
            // Builds the first day of the anchor month as yyyy-MM-dd, zero-padding months below
            // 10, so month 3 gives "-03-01". The arrow is enabled only if one month later is not
            // after now; if parsing fails, the arrow keeps its previous state.
            String start2End = TimeUtil.getYear(startDate) + "-" + (TimeUtil.getMonth(startDate) < 10 ? "0" : "") + TimeUtil.getMonth(startDate) + "-01";
            try {
                if (TimeUtil.isAfter(TimeUtil.moveDateMonth(TimeUtil.parseDate(start2End), 1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            XYMarkerView mv = new XYMarkerView(this, formatter, TimeUtil.str2Date(start2End, "yyyy-MM-dd"));
            mv.setChartView(stepsBarChart);
            stepsBarChart.setMarker(mv);
            String deviceName = DataManager.getInstance().getDeviceName();
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData(); // sync data once and query data from server.
            }
            // The month target scales with month length, for example 8000 × 31 = 248000.
            stepTarget = goalStep * daysOfMonth;
            tvStepsTarget.setText(String.valueOf(stepTarget));
        } else {
            YearXAxisValueFormatter formatter = new YearXAxisValueFormatter(stepsBarChart);
            XAxis xAxis = stepsBarChart.getXAxis();
            // Twelve monthly slots from -0.5 to 11.5, with about six labels so they fit on the
            // axis.
            xAxis.setLabelCount(6, false);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(11.5f);
            xAxis.setValueFormatter(formatter);
            dateStr = year;
            try {
                // The right arrow stays enabled only if January 1 of the next year is not after
                // now.
                if (TimeUtil.isAfter(TimeUtil.moveDateYear(TimeUtil.parseDate(TimeUtil.getYear(startDate) + "-01-01"), 1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            XYMarkerView mv = new XYMarkerView(this, formatter, null);
            mv.setChartView(stepsBarChart);
            stepsBarChart.setMarker(mv);

            String deviceName = DataManager.getInstance().getDeviceName();
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData(); // sync data once and query data from server.
            }
            // 闰年
            if (TimeUtil.getYear(startDate) % 4 == 0) {
                // Years divisible by 4 use 366 days, for example 8000 × 366 = 2928000; all other
                // years use 365.
                stepTarget = goalStep * 366;
            } else {
                stepTarget = goalStep * 365;
            }
            tvStepsTarget.setText(String.valueOf(stepTarget));
        }
        // The time-zone suffix is added only in caree views, and setData later rewrites the header
        // without it.
        if (careeId != null && timeZone != null && !timeZone.equals("")) {
            tvDate.setText(dateStr + ", " + timeZone);
        } else {
            tvDate.setText(dateStr);
        }
    }

    /**
     * Fills the totals and the bar chart from one MotionInfo; a null value or a missing bucket
     * list shows dashes and an empty chart. Bar i gets the i-th bucket, so the bucket order must
     * match the x axis of the current view.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void setData(MotionInfo pd) {
        tvDate.setText(dateStr);
        values.clear();
        if (pd != null && pd.getMotionData() != null) {
            for (int i = 0; i < pd.getMotionData().size(); i++) {
                BarEntry bar = new BarEntry(i, Float.parseFloat(String.valueOf(pd.getMotionData().get(i))));
                values.add(bar);
            }
            tvStepsTotal.setText(String.valueOf(pd.getMotionStep()));
            // Calories are written only when positive, so a zero keeps the "-" that syncData's
            // success handler wrote just before.
            if (pd.getMotionCalorie() > 0) {
                tvStepsCalories.setText(String.format("%.1f", pd.getMotionCalorie()));
            }
            tvStepsDistance.setText(String.format("%.1f", pd.getMotionDistance()));
            // Completion is capped at 100% and skipped when the target is 0. For example, 6000
            // steps against 8000 shows 75.0%.
            if (stepTarget != 0) {
                if (pd.getMotionStep() >= stepTarget) {
                    tvStepsCompletion.setText("100%");
                } else {
                    tvStepsCompletion.setText(String.format("%.1f%%", pd.getMotionStep() * 1.0 / stepTarget * 100));
                }
            }
        } else {
            tvStepsTotal.setText("-");
            tvStepsCalories.setText("-");
            tvStepsDistance.setText("-");
            tvStepsCompletion.setText("-");
        }

        // If a data set already exists, its values are replaced in place and the chart recomputes.
        // Otherwise the set is built once, with gradient colours and bars 0.7 slot wide, which
        // leaves 0.3 of each slot as a gap.
        if (stepsBarChart.getData() != null &&
                stepsBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) stepsBarChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            stepsBarChart.getData().notifyDataChanged();
            stepsBarChart.notifyDataSetChanged();
            stepsBarChart.invalidate();
        } else {
            BarDataSet set1;
            set1 = new BarDataSet(values, "Set Step bar");
            set1.setDrawIcons(false);
            set1.setHighLightColor(R.color.chart_bar_start);
            set1.setGradientColor(ContextCompat.getColor(this, R.color.chart_bar_start), ContextCompat.getColor(this, R.color.chart_bar_end));
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            // Inverts each set's current value-drawing flag rather than setting a fixed value.
            for (IDataSet<?> set : dataSets) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.7f);
            stepsBarChart.setData(data);
            stepsBarChart.notifyDataSetChanged();
            stepsBarChart.invalidate();
        }
    }

    /**
     * Fetches the viewed user's profile to learn their time zone, then re-anchors every tab to
     * today in that zone and redraws. On failure the default zone stays in place and the view
     * still draws.
     */
    private void getUserLocation() {
        String url;
        if (careeId != null) {
            url = "users/" + careeId;
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "users/" + ApplicationController.getInstance().getCurrentUserId();
            } else {
                url = "https://api.example/v1//HAPI/users/{{user_uuid}}";
            }
        }
        showLoading();
        RequestUtils.get(getActivity(), url, new HashMap<>(), 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                // When several records carry a time zone, the last non-empty one wins.
                List<UserTimezone> ls = JSON.parseArray(response, UserTimezone.class);
                if (ls != null) {
                    for (int i = 0; i < ls.size(); i++) {
                        if (!TextUtils.isEmpty(ls.get(i).getTime_zone())) {
                            userTimeZone = ls.get(i).getTime_zone();
                        }
                    }
                }
                // The anchors are reset after the zone change, because today can be a different
                // date in the new zone.
                startDate = startDateD = startDateW = startDateM = startDateY = TimeUtil.getDateFromTimezone(userTimeZone);
                refreshDate();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                refreshDate();
            }
        });
    }

    /**
     * Asks the server to sync the stream for the current period, sending start and end date
     * strings. A reply containing successMessage continues into syncData; any other reply shows a
     * failure toast and hides the loading indicator.
     */
    private void SyncFitBitData() {
        String url;
        if (careeId != null) {
            url = "https://api.example/v1//users/" + careeId + "/streams/sync";
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "https://api.example/v1//users/" + ApplicationController.getInstance().getCurrentUserId() + "/streams/sync";
            } else {
                url = "https://api.example/v1//users/{user_uuid}/streams/sync";
            }
        }

        Map<String, Object> params = new HashMap<>();
        String startTime;
        String endTime;
        // A day sends the same date as both start and end.
        if (dateUnit == 0) {
            startTime = TimeUtil.getTimeByForMat(startDate);
            endTime = TimeUtil.getTimeByForMat(startDate);
        } else if (dateUnit == 1) {
            startTime = TimeUtil.getTimeByForMat(startDate);
            // getoftime is multiplied by 1000, so its result is treated as seconds. Adding
            // 518400000 ms (6 × 86400000) gives the Saturday that ends the week starting on the
            // Sunday anchor.
            long time = TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L;
            time = time + 518400000;
            //时间戳转换为日期
            endTime = TimeUtil.timeStamp2Date(String.valueOf(time), "yyyy-MM-dd");
        } else if (dateUnit == 2) {
            // The month range runs from the first to the last day of startDateM's month; the year
            // range below uses startDateY the same way.
            Date firstDate = TimeUtil.getminDateofMonth(startDateM);
            //时间戳转换为日期
            startTime = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(firstDate, TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
            endTime = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDateofMonth(firstDate), TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
        } else {
            //时间戳转换为日期
            startTime = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
            endTime = TimeUtil.timeStamp2Date(String.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L), "yyyy-MM-dd");
        }
        params.put("start", startTime);
        params.put("end", endTime);
        showLoading();
        RequestUtils.post(this, url, params, 1, new MyObserver<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("bushu", "" + response);
                // Success is recognised only by the presence of the successMessage key in the
                // parsed JSON object.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
                if (jsonObject.containsKey("successMessage")) {
                    syncData();
                } else {
                    showShortToast(R.string.request_failed);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                RequireLogin(errorCode, msg);
            }
        });
    }

    /**
     * Requests activity stats for the current period as millisecond start and end values plus a
     * groupby word. It also passes a code (83 day, 84 week, 85 month, 86 year) that UpdateUI uses
     * to choose its parser.
     */
    private void syncData() {
        String url;
        if (careeId != null) {
            url = "users/" + careeId + "/activity/stats";
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = "users/" + ApplicationController.getInstance().getCurrentUserId() + "/activity/stats";
            } else {
                url = "https://api.example/v1//users/{user_uuid}/activity/stats";
            }
        }

        Map<String, Object> params = new HashMap<>();
        BigInteger begin, end;
        int code;
        String groupIby;
        if (dateUnit == 0) {
            // The day range runs from the anchor's start to one second before the next midnight:
            // begin + 86400000 − 1000 ms, that is 00:00:00 to 23:59:59.
            begin = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L + 24 * 60 * 60 * 1000 - 1 * 1000);
            android.util.Log.e("时间查询", TimeUtil.timeStamp2Date2(begin + "", "yyyy-MM-dd HH:mm:ss", userTimeZone) + TimeUtil.timeStamp2Date2(end + "", "yyyy-MM-dd HH:mm:ss", userTimeZone));
            code = 83;
            groupIby = "day";
        } else if (dateUnit == 1) {
            begin = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L);
            // The week adds 604800000 − 1000 ms to the Sunday anchor, ending Saturday 23:59:59.
            // The int product 7 × 86400000 stays below the int limit.
            end = BigInteger.valueOf(TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L + 7 * 24 * 60 * 60 * 1000 - 1 * 1000);
            code = 84;
            groupIby = "week";
        } else if (dateUnit == 2) {
            Date firstDate = TimeUtil.getminDateofMonth(startDateM);
            Date lastDate = TimeUtil.getlastDateofMonth(firstDate);
            begin = BigInteger.valueOf(TimeUtil.getoftime(firstDate, TimeZone.getTimeZone(userTimeZone)) * 1000L);
            // The month ends one second before the day that follows its last day; the year range
            // below ends the same way.
            end = BigInteger.valueOf(TimeUtil.getoftime(lastDate, TimeZone.getTimeZone(userTimeZone)) * 1000L + 24 * 60 * 60 * 1000 - 1 * 1000);
            code = 85;
            groupIby = "month";
        } else {
            begin = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L);
            end = BigInteger.valueOf(TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone)) * 1000L + 24 * 60 * 60 * 1000 - 1 * 1000);
            code = 86;
            groupIby = "year";
        }
        params.put("start", begin);
        params.put("end", end);
        params.put("groupby", groupIby);//"day", "week", "month","year"
        showLoading();
        int requestedcode = code;
        RequestUtils.get(this, url, params, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                // Totals are reset to "-" before parsing, so fields that setData leaves unset,
                // such as zero calories, do not keep the previous period's values.
                hideLoading();
                tvStepsTotal.setText("-");
                tvStepsCalories.setText("-");
                tvStepsDistance.setText("-");
                tvStepsCompletion.setText("-");
                UpdateUI(response, requestedcode);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                RequireLogin(errorCode, msg);
            }
        });
    }

    /**
     * Parses the stats reply into ActivityBean records. Based on the code, it sums steps, calories
     * and distance and spreads steps into buckets: 7 days for a week, one per day of the month, 12
     * months for a year, 24 hours for a day. A null parse result clears the view through
     * setData(null).
     */
    public void UpdateUI(String result, int code) {
        List<ActivityBean> bb = JSON.parseArray(result, ActivityBean.class);
        if (code == 84) {
            if (bb != null) {
                MotionInfo motionInfo = new MotionInfo();
                List<Integer> weekSportsInfo = new ArrayList<>(7);
                for (int index = 0; index < 7; index++) {
                    weekSportsInfo.add(index, 0);
                }
                for (int i = 0; i < bb.size(); i++) {
                    ActivityBean activityBean = bb.get(i);
                    motionInfo.setMotionStep(motionInfo.getMotionStep() + activityBean.getSteps());
                    motionInfo.setMotionCalorie((float) (motionInfo.getMotionCalorie() + activityBean.getCalories()));
                    motionInfo.setMotionDistance((float) (motionInfo.getMotionDistance() + activityBean.getDistance_km()));
                    // The bucket is the day offset from the Sunday anchor, so a Tuesday record
                    // gives 2. Records outside 0 to 6 still count toward the totals but not toward
                    // any bar.
                    int bshu = TimeUtil.getDayDiff(startDate, TimeUtil.TimestampToData(activityBean.getTimestamp(), this.userTimeZone));
                    if (bshu >= 0 && bshu < 7) {
                        weekSportsInfo.set(bshu, weekSportsInfo.get(bshu) + activityBean.getSteps());
                    }
                }
                motionInfo.setMotionData(weekSportsInfo);
                setData(motionInfo);
            } else {
                setData(null);
            }
        } else if (code == 85) {
            if (bb != null) {
                MotionInfo motionInfo = new MotionInfo();
                int daysOfMonth = TimeUtil.getDaysOfMonth(startDate);
                List<Integer> weekSportsInfo = new ArrayList<>(daysOfMonth);
                for (int index = 0; index < daysOfMonth; index++) {
                    weekSportsInfo.add(index, 0);
                }
                for (int i = 0; i < bb.size(); i++) {
                    ActivityBean activityBean = bb.get(i);
                    motionInfo.setMotionStep(motionInfo.getMotionStep() + activityBean.getSteps());
                    motionInfo.setMotionCalorie((float) (motionInfo.getMotionCalorie() + activityBean.getCalories()));
                    motionInfo.setMotionDistance((float) (motionInfo.getMotionDistance() + activityBean.getDistance_km()));
                    // The bucket is the day of the month minus one, read from the record's
                    // timestamp in the user's zone; the 15th goes to index 14.
                    int bshu = TimeUtil.getDateDetail(TimeUtil.TimestampToData(activityBean.getTimestamp(), this.userTimeZone), this.userTimeZone)[2] - 1;
                    if (bshu >= 0 && bshu < daysOfMonth) {
                        weekSportsInfo.set(bshu, weekSportsInfo.get(bshu) + activityBean.getSteps());
                    }
                }
                motionInfo.setMotionData(weekSportsInfo);
                setData(motionInfo);
            } else {
                setData(null);
            }
        } else if (code == 86) {
            if (bb != null) {
                MotionInfo motionInfo = new MotionInfo();
                List<Integer> weekSportsInfo = new ArrayList<>(12);
                for (int index = 0; index < 12; index++) {
                    weekSportsInfo.add(index, 0);
                }
                for (int i = 0; i < bb.size(); i++) {
                    ActivityBean activityBean = bb.get(i);
                    motionInfo.setMotionStep(motionInfo.getMotionStep() + activityBean.getSteps());
                    motionInfo.setMotionCalorie((float) (motionInfo.getMotionCalorie() + activityBean.getCalories()));
                    motionInfo.setMotionDistance((float) (motionInfo.getMotionDistance() + activityBean.getDistance_km()));
                    // The bucket is the 1-based month minus one, so March goes to index 2.
                    int bshu = TimeUtil.getDateDetail(TimeUtil.TimestampToData(activityBean.getTimestamp(), this.userTimeZone), this.userTimeZone)[1] - 1;
                    if (bshu >= 0 && bshu < 12) {
                        weekSportsInfo.set(bshu, weekSportsInfo.get(bshu) + activityBean.getSteps());
                    }
                }
                motionInfo.setMotionData(weekSportsInfo);
                setData(motionInfo);
            } else {
                setData(null);
            }
        } else if (code == 83) {
            if (bb != null) {
                // An empty list clears the view instead of showing zero totals.
                if (bb.size() == 0) {
                    setData(null);
                    return;
                }

                int steps = 0;
                float cal = 0, distance = 0;
                for (int i = 0; i < bb.size(); i++) {
                    ActivityBean activityBean = bb.get(i);
                    steps += activityBean.getSteps();
                    cal = (float) (cal + activityBean.getCalories());
                    distance = (float) (distance + activityBean.getDistance_km());
                }

                MotionInfo motionInfo = new MotionInfo();
                // The date comes from the first record, while the hourly breakdown is read only
                // from the last record's activity_enum list.
                motionInfo.setMotionDate(bb.get(0).getLocal_datetime());
                motionInfo.setMotionCalorie(cal);
                motionInfo.setMotionDistance(distance);
                motionInfo.setMotionStep(steps);

                if (bb.size() > 0) {
                    ActivityBean activityDetailBean = bb.get(bb.size() - 1);
                    List<Integer> weekSportsInfo = new ArrayList<>();

                    for (int index = 0; index < 24; index++) {
                        weekSportsInfo.add(0);
                    }
                    for (int i = 0; i < activityDetailBean.getActivity_enum().size(); i++) {
                        // The hour is read from characters 11 and 12 (the HH part) of the
                        // "yyyy-MM-dd HH:mm" string formatted in the user's zone.
                        int bshu = Integer.parseInt(TimeUtil.timeStamp2Date2(String.valueOf(activityDetailBean.getActivity_enum().get(i).getTimestamp()), "yyyy-MM-dd HH:mm", userTimeZone).substring(11, 13));
                        // The first entry sets its hour. A later entry adds to its hour only when
                        // the previous entry fell in the same hour; otherwise it replaces that
                        // hour's value.
                        if (i == 0) {
                            weekSportsInfo.set(bshu, activityDetailBean.getActivity_enum().get(i).getSteps());
                        } else if (bshu == Integer.parseInt(TimeUtil.timeStamp2Date2(String.valueOf(activityDetailBean.getActivity_enum().get(i - 1).getTimestamp()), "yyyy-MM-dd HH:mm", userTimeZone).substring(11, 13))) {
                            weekSportsInfo.set(bshu, (weekSportsInfo.get(bshu) + activityDetailBean.getActivity_enum().get(i).getSteps()));
                        } else {
                            weekSportsInfo.set(bshu, activityDetailBean.getActivity_enum().get(i).getSteps());
                        }
                    }
                    motionInfo.setMotionData(weekSportsInfo);
                }
                setData(motionInfo);
            } else {
                setData(null);
            }
        }
    }
}
