/*
 * Shows a person's exercise records for a chosen day, week, month or year: a first page lists the
 * time spent on each exercise kind, and a second page shows a bar chart with step or calorie
 * totals, duration and session count for one kind. Control runs from initData, which may first
 * fetch the user's time zone, into refreshDate, which sets up the chart's x axis, the date label
 * and the next-period arrow, then asks the server for records either directly (syncData) or after
 * a sync call (SyncFitBitData). UpdateUI converts the reply into motion records, and setData
 * splits them into per-kind lists; showExrciseDetail later buckets one of those lists by hour,
 * day, day of month or month for the chart. dateUnit, startDate, the four per-unit anchor dates
 * and userTimeZone are shared by all these steps, so each request and the chart layout depend on
 * refreshDate having run for the current unit first.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.formatter.DateXAxisValueFormatter;
import com.telveno.coco.formatter.DayXAxisValueFormatter;
import com.telveno.coco.formatter.WeekXAxisValueFormatter;
import com.telveno.coco.formatter.YearXAxisValueFormatter;
import com.telveno.coco.model.ExerciseModel;
import com.telveno.coco.model.UserTimezone;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.CustomViewPage;
import com.telveno.coco.view.XYMarkerView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.OffMotionModleInfo;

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

//运动详情界面
public class ExerciseActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener {
    private static final String TAG = "ExerciseActivity";
    /**
     * Request code passed to toActivity when the date picker opens, and matched again in
     * onActivityResult to recognise its reply.
     */
    private static final int REQUEST_TO_DATE_PICKER = 10; // 打开日期控件

    private TextView tabDateDay, tabDateWeek, tabDateMonth, tabDateYear;
    private ImageView selectDateLeft, selectDateRight;
    private TextView tvDate;
    private CustomViewPage viewPager;
    private View listView;
    private View detailView;
    private List<View> viewItems;
    private TextView tvWalkValue, tvRunValue, tvHikingValue, tvCyclingValue, tvSwimmingValue, tvPingpangValue
            ,tvBadmintonValue, tvSoccerValue, tvBasketballValue;
    private LinearLayout llWalk, llRun, llHiking, llCycling, llSwimming, llPingpang, llBadminton, llSoccer, llBasketball;

    private TextView tvExerciseLabel, tvExerciseValue, tvCaloriesTotal, tvDegree, tvDuration;
    private ImageView ivExercise;
    private BarChart exerciseBarChart;
    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Selects the branch taken in refreshDate, selectDate, showExrciseDetail, SyncFitBitData and
     * syncData; in all of them except showExrciseDetail, a value other than 0 to 2 falls into the
     * year branch, while showExrciseDetail handles only 0 to 3 explicitly.
     */
    private int dateUnit = 0;// 日期单位 0 日 1周 2 月 3 年
    /**
     * Anchor of the period on screen; refreshDate's week branch moves it back to that week's
     * Sunday, and the request builders read it for the day and week ranges.
     */
    private Date startDate;// 开始日期
    /**
     * Date label text built by refreshDate; setData writes it into tvDate again when a reply
     * arrives.
     */
    private String dateStr = "";
    /**
     * Last anchor chosen in each unit (day, week, month, year); switchTab copies the matching one
     * into startDate so each tab returns to where it was left, and the month and year request
     * ranges read startDateM and startDateY directly.
     */
    private Date startDateD, startDateW, startDateM, startDateY;
    /**
     * Appended to the date label in refreshDate, but only when careeId is set and this string is
     * non-empty.
     */
    private String timeZone = "";
    /**
     * Starts as the device's zone ID and is replaced by the server's value in getUserLocation;
     * most "now" comparisons and period boundaries in this class are computed in this zone.
     */
    private String userTimeZone = TimeZone.getDefault().getID();
    /**
     * Taken from the "device" extra; the value "BT1" sends refreshes straight to syncData, while
     * any other value, including null, goes through SyncFitBitData first.
     */
    private String deviceName;
    /**
     * Bar entries shared with the chart's data set; setDataDetail clears and refills this same
     * list and hands it back to the set on every redraw.
     */
    ArrayList<BarEntry> values = new ArrayList<>();

    //启动此Activity的Intent
    public static Intent createIntent(Context context, String deviceName) {
        // Both factories put the device name under the key "device", which onCreate reads back
        // into deviceName.
        return new Intent(context, ExerciseActivity.class).putExtra("device", deviceName);
    }

    /**
     * Variant for another person's data: the id is stored under the key from getPageCareeId, the
     * same key onCreate reads into careeId, and a non-null careeId switches the labels and request
     * paths to that person.
     */
    public static Intent createIntent(Context context, String carerId, String deviceName) {
        return new Intent(context, ExerciseActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), carerId)
                .putExtra("device", deviceName);
    }

    //创建数据集
    List<OffMotionModleInfo> walkList, runList, hikingList, cyclingList, swimmingList, pingpangList, badmintonList,
            soccerList, basketballList;

    /**
     * Reads careeId and deviceName from the intent first, because initData and every request
     * builder branch on them; initView must run before initData, since initData can reach
     * refreshDate, which uses the chart and date views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        careeId = this.getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        deviceName = this.getIntent().getStringExtra("device");
        initView();//初始化控件
        initData();//初始化数据
        initEvent();//点击事件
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

        //viewpager
        viewPager = findView(R.id.vp_exercise_body);
        // 初始化ViewPager
        LayoutInflater inflater = getLayoutInflater();
        // Both pages are inflated without a parent; the pager adapter below attaches and detaches
        // them itself.
        listView = inflater.inflate(R.layout.exercise_list_view, null);
        llWalk = listView.findViewById(R.id.ll_preview_walk);
        llRun = listView.findViewById(R.id.ll_preview_run);
        llHiking = listView.findViewById(R.id.ll_preview_hiking);
        llCycling = listView.findViewById(R.id.ll_preview_cycling);
        llSwimming = listView.findViewById(R.id.ll_preview_swimming);
        llPingpang = listView.findViewById(R.id.ll_preview_pingpang);
        llBadminton = listView.findViewById(R.id.ll_preview_badminton);
        llSoccer = listView.findViewById(R.id.ll_preview_soccer);
        llBasketball = listView.findViewById(R.id.ll_preview_basketball);

        // Each kind row opens the detail page; onClick routes these ids to showExrciseDetail.
        llWalk.setOnClickListener(this);
        llRun.setOnClickListener(this);
        llHiking.setOnClickListener(this);
        llCycling.setOnClickListener(this);
        llSwimming.setOnClickListener(this);
        llPingpang.setOnClickListener(this);
        llBadminton.setOnClickListener(this);
        llSoccer.setOnClickListener(this);
        llBasketball.setOnClickListener(this);

        tvWalkValue = listView.findViewById(R.id.tv_walk_value);
        tvRunValue = listView.findViewById(R.id.tv_run_value);
        tvHikingValue = listView.findViewById(R.id.tv_hiking_value);
        tvCyclingValue = listView.findViewById(R.id.tv_cycling_value);
        tvSwimmingValue = listView.findViewById(R.id.tv_swimming_value);
        tvPingpangValue = listView.findViewById(R.id.tv_pingpang_value);
        tvBadmintonValue = listView.findViewById(R.id.tv_badminton_value);
        tvSoccerValue = listView.findViewById(R.id.tv_soccer_value);
        tvBasketballValue = listView.findViewById(R.id.tv_basketball_value);

        detailView = inflater.inflate(R.layout.exercise_detail_view, null);
        tvExerciseLabel = detailView.findViewById(R.id.tv_exercise_label);
        tvExerciseValue = detailView.findViewById(R.id.tv_exercise_value);
        tvCaloriesTotal = detailView.findViewById(R.id.tv_exercise_calories_total);
        tvDegree = detailView.findViewById(R.id.tv_exercise_degree);
        tvDuration = detailView.findViewById(R.id.tv_exercise_duration);
        ivExercise = detailView.findViewById(R.id.iv_exercise);

        // Page order matters: index 0 is the kind list and index 1 is the detail page, matching
        // the setCurrentItem calls in showExrciseList and showExrciseDetail.
        viewItems = new ArrayList<View>();
        viewItems.add(listView);
        viewItems.add(detailView);
        // Swiping starts disabled so the detail page is reachable only by tapping a row;
        // showExrciseDetail turns swiping on, and returning to page 0 turns it off again.
        viewPager.setScroll(false);
        // One-time chart styling; refreshDate later swaps the x-axis formatter, label count, range
        // and marker for each unit.
        exerciseBarChart = detailView.findViewById(R.id.mp_barchart_exercise);
        exerciseBarChart.setDrawBarShadow(false);
        exerciseBarChart.setDrawValueAboveBar(false);
        exerciseBarChart.setClipValuesToContent(false);
        exerciseBarChart.getDescription().setEnabled(false);
        exerciseBarChart.setPinchZoom(false);
        exerciseBarChart.setDrawGridBackground(false);
        exerciseBarChart.setHighlightFullBarEnabled(true);
        exerciseBarChart.setScaleEnabled(false);
        // Day formatter used until the first refreshDate installs the formatter for the current
        // unit.
        DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(exerciseBarChart);
        XAxis xAxis = exerciseBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        // Asks for about six x labels without forcing an exact count; the week branch of
        // refreshDate raises this to seven.
        xAxis.setLabelCount(6, false);
        xAxis.setValueFormatter(formatter);
        xAxis.enableGridDashedLine(10, 10, 0);
        YAxis leftAxis = exerciseBarChart.getAxisLeft();
        leftAxis.setLabelCount(3, false);
        leftAxis.setTextColor(getResources().getColor(R.color.alpha_6));
        // Bars grow from zero so that their heights compare directly across buckets.
        leftAxis.setStartAtZero(true);
        YAxis rightAxis = exerciseBarChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = exerciseBarChart.getLegend();
        l.setEnabled(false);
        // Serves the two prebuilt views in viewItems; isViewFromObject can compare by identity
        // because instantiateItem returns the view itself as the page key.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            public int getCount() {
                return viewItems.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in viewItems and instantiateItem reattaches it
                // when the page is needed again.
                container.removeView(viewItems.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewItems.get(position));
                return viewItems.get(position);
            }

            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        viewPager.setAdapter(mPagerAdapter);
    }

    //初始化数据
    @Override
    public void initData() {
        // All anchors start at the device's current time. With no careeId the zone lookup is
        // skipped and the device zone stays in use; with a careeId, getUserLocation runs and both
        // of its callbacks call refreshDate.
        startDateY = startDateM = startDateW = startDateD = startDate = Calendar.getInstance().getTime();
        if (TextUtils.isEmpty(careeId)) {
            refreshDate();
            return;
        }
        if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
            if (careeId != null) {
                getUserLocation();
            } else {
                syncData();
            }
        } else {
            getUserLocation();
        }
    }

    //点击事件
    @Override
    public void initEvent() {
        // Tabs, arrows and the date label all go to onClick, which dispatches by view id.
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);
        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        // 设置ViewPager页面滑动监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                if (index == 0) {
                    viewPager.setScroll(false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Dispatches by id: unit tabs go to switchTab, arrows to selectDate, kind rows to
     * showExrciseDetail, and the date label to the picker. The picker opens only in the day and
     * week units; in month and year units a tap on the date does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_date_day || id == R.id.tab_date_week || id == R.id.tab_date_month
                || id == R.id.tab_date_year) {// 日周月年切换
            switchTab(view.getId());
        } else if (id == R.id.select_date_left || id == R.id.select_date_right) {// 前后切换日期
            selectDate(view.getId());
        } else if (id == R.id.ll_preview_walk || id == R.id.ll_preview_run || id == R.id.ll_preview_hiking
                || id == R.id.ll_preview_cycling || id == R.id.ll_preview_swimming
                || id == R.id.ll_preview_pingpang || id == R.id.ll_preview_badminton
                || id == R.id.ll_preview_soccer || id == R.id.ll_preview_basketball) {
            showExrciseDetail(view.getId());
        } else if (id == R.id.tv_date) {//显示日期控件
            if (dateUnit == 0 || dateUnit == 1) {//日,周
                int[] yearsLimit = new int[]{1971, 0, 1};
                // The picker wheels scroll to today in the user's zone and preselect the current
                // anchor; both arrays come from TimeUtil.getPickerDate.
                int[] yearsScrollTo = TimeUtil.getPickerDate(TimeUtil.getDateFromTimezone(userTimeZone));
                int[] startDateDetail = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(context, yearsLimit, yearsScrollTo, startDateDetail);
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        }
    }

    /**
     * Applies a date chosen in the picker. Only a RESULT_OK reply with at least three integers is
     * used; any other reply leaves the view unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TO_DATE_PICKER: {
                if (data != null) {
                    ArrayList<Integer> resultIntegers = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    if (resultIntegers != null && resultIntegers.size() >= 3) {
                        int[] result = new int[resultIntegers.size()];
                        for (int i = 0; i < resultIntegers.size(); i++) {
                            result[i] = resultIntegers.get(i);
                        }
                        // The picker's month is zero-based, so 1 is added: a result of {y, 0, 5}
                        // becomes "y-1-5 00:00:00", midnight of that day in userTimeZone.
                        String newDate = result[0] + "-" + (result[1] + 1) + "-" + result[2] + " " + "00:00:00";
                        Date date = TimeUtil.str2Date2(newDate, userTimeZone);
                        // A date later than now in the user's zone is rejected with a toast; break
                        // leaves the switch without refreshing.
                        if (TimeUtil.isAfter(date, TimeUtil.getDateFromTimezone(userTimeZone))) {
                            showShortToast(R.string.tips_date_max_around);
                            break;
                        }
                        // Sets the day anchor and the live anchor together; in week mode,
                        // refreshDate then snaps startDate back to that date's Sunday.
                        startDateD = date;
                        startDate = date;
                        refreshDate();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onDragBottom(boolean bottomExit) {
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onReturnClick(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 日周月年切换
     *
     * @param id
     */
    private void switchTab(int id) {
        // Resets all four tabs to the unselected look first, so only the tab matched below ends up
        // highlighted.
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
            // Restores the anchor last used in this unit, so switching units keeps each unit's own
            // position.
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
        // Redraws and requests data every time, even when the tapped tab was already selected.
        refreshDate();
    }

    /**
     * 选择上一个/下一个日期
     *
     * @param id
     */
    private void selectDate(int id) {
        // The left arrow steps back with -1 and the right arrow steps forward with +1; week mode
        // moves by -7 or +7 days instead of using scalar.
        int scalar = 1;
        if (id == R.id.select_date_left) {
            scalar = -1;
        }
        Date date = null;
        if (dateUnit == 0) {
            date = TimeUtil.moveDateDay(startDate, scalar);
            startDateD = date;
        } else if (dateUnit == 1) {
            int scalarWeek = scalar;
            if (id == R.id.select_date_left) {
                scalarWeek = -7;
            } else {
                scalarWeek = 7;
            }
            date = TimeUtil.moveDateDay(startDate, scalarWeek);
            startDateW = date;
        } else if (dateUnit == 2) {
            date = TimeUtil.moveDateMonth(startDate, scalar);
            startDateM = date;
        } else {
            date = TimeUtil.moveDateYear(startDate, scalar);
            startDateY = date;
        }

        // A step that would land after now in the user's zone is not applied to startDate and
        // triggers no refresh.
        if (TimeUtil.isAfter(date, TimeUtil.getDateFromTimezone(userTimeZone))) {
            return;
        }
        startDate = date;
        refreshDate();
    }

    /**
     * 刷新日期显示
     */
    private void refreshDate() {
        // Rebuilds the date label, chart x axis, marker and right-arrow state for dateUnit, then
        // starts the data request for the period. dateDetail holds year, a 1-based month (hence
        // the -1 into MONTH_NAMES_SHORT), day of month, and a day-of-week value at index 3.
        int[] dateDetail = TimeUtil.getDateWeekDetail(startDate);
        String month = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetail[1] - 1];
        String day = String.valueOf(dateDetail[2]);
        String year = String.valueOf(dateDetail[0]);
        int DiffDay;
        if (dateUnit == 0) {
            //初始化X轴标签，日
            DateXAxisValueFormatter formatter = new DateXAxisValueFormatter(exerciseBarChart);
            XAxis xAxis = exerciseBarChart.getXAxis();
            // Clears any fixed range left by the month or year branch, so the axis fits the 24
            // hourly bars of the day view.
            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();
            xAxis.setLabelCount(6, false);
            xAxis.setValueFormatter(formatter);
            XYMarkerView mv = new XYMarkerView(this, formatter, null);
            mv.setChartView(exerciseBarChart);
            exerciseBarChart.setMarker(mv);

            // DiffDay is the day difference from startDate to now in the user's zone: 0 gives the
            // Today label and 1 gives Yesterday. These labels apply only to the signed-in user's
            // own data, where careeId is null.
            DiffDay = TimeUtil.getDayDiff(startDate, TimeUtil.getDateFromTimezone(userTimeZone));
            if (DiffDay == 0 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.today) + String.format(", %s/%s", month, day);
                } else {
                    dateStr = getString(R.string.today) + String.format(", %s %s", month, day);
                }
            } else if (DiffDay == 1 && careeId == null) {
                if (Utils.isZh(getActivity())) {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s/%s", month, day);
                } else {
                    dateStr = getString(R.string.date_yesterday) + String.format(", %s %s", month, day);
                }
            } else {
                // For other days in Chinese, a value of 2 adds 周一 before month/day. Other
                // languages look up the weekday name at index day2 - 1, so the value 1 picks the
                // first entry of DAY_OF_WEEK_NAMES.
                int day2 = dateDetail[3];
                if (Utils.isZh(getActivity())) {
                    if (day2 == 2) {//周一
                        dateStr = String.format("%s %s/%s", "周一", month, day);
                    } else {
                        dateStr = String.format("%s/%s", month, day);
                    }
                } else {
                    dateStr = String.format("%s, %s %s", TimeUtil.Day.DAY_OF_WEEK_NAMES[day2 - 1], month, day);
                }
            }

            // Disables the right arrow when the next day would already be after now, so the user
            // cannot page into the future.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 1), TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }

            // Key suffix for the cached MotionInfo read below.
            String date = TimeUtil.date2Str(startDate, "yyyy-MM-dd");
            // Both paths end in syncData: BT1 asks for stats directly, while other devices first
            // post a sync request.
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData();
            }

            // For the user's own data, the total calories are first taken from the cached daily
            // MotionInfo, if one exists; UpdateUI replaces this total once the server reply
            // arrives.
            MotionInfo motionInfoData = CacheManager.getInstance().get(MotionInfo.class, "MOTIONINFO" + date);
            if (careeId == null) {
                if (motionInfoData != null) {
                    setTotalCalories((int) motionInfoData.getMotionCalorie());
                }
            }
        } else if (dateUnit == 1) {//周
            WeekXAxisValueFormatter formatter = new WeekXAxisValueFormatter(exerciseBarChart);
            XAxis xAxis = exerciseBarChart.getXAxis();
            // Seven labels, one per day of the week.
            xAxis.setLabelCount(7, false);
            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();
            xAxis.setValueFormatter(formatter);

            //获取当前所在周
            Date lastSundayDate = TimeUtil.getLastSunday(startDate);//当前日期所在周的周日
            // The week runs from the Sunday given by getLastSunday to six days later. startDate
            // itself moves to that Sunday, so syncData, the arrow check and the day buckets in
            // showExrciseDetail all start from it, while startDateW keeps the date the user chose.
            Date dateif = TimeUtil.moveDateDay(lastSundayDate, 6);
            startDate = lastSundayDate;
            //周日、周六时间
            int[] firsetDate = TimeUtil.getDateWeekDetail(lastSundayDate);
            int[] lastDate = TimeUtil.getDateWeekDetail(dateif);
            String startMonth = TimeUtil.Day.MONTH_NAMES_SHORT[firsetDate[1] - 1];
            String startDay = String.valueOf(firsetDate[2]);

            if (Utils.isZh(getActivity())) {
                // The current week is detected by comparing the week numbers from
                // TimeUtil.getWeek; a match adds the 本周 prefix.
                DiffDay = TimeUtil.getWeek(lastSundayDate);
                int theDate = TimeUtil.getWeek(TimeUtil.getDateFromTimezone(userTimeZone));
                boolean now;
                if (DiffDay == theDate) {
                    now = true;
                } else {
                    now = false;
                }
                if (now) {
                    dateStr = String.format("本周，%s/%s - %s/%s", startMonth, startDay
                            , TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1], lastDate[2]);
                } else {
                    dateStr = String.format("%s/%s - %s/%s", startMonth, startDay
                            , TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1], lastDate[2]);
                }
            } else {
                dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[firsetDate[1] - 1] + " "
                        + firsetDate[2] + " - " + TimeUtil.Day.MONTH_NAMES_SHORT[lastDate[1] - 1] + " "
                        + lastDate[2];
            }
            // Disables the arrow when the following week's Sunday is after now.
            if (TimeUtil.isAfter(TimeUtil.moveDateDay(startDate, 7), TimeUtil.getDateFromTimezone(userTimeZone))) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }

            // The week marker gets the week's Sunday as its date; the day and year markers get
            // null, and the month marker gets the first of the month.
            XYMarkerView mv = new XYMarkerView(this, formatter, startDate);
            mv.setChartView(exerciseBarChart); // For bounds control
            exerciseBarChart.setMarker(mv); // Set the marker to the chart

            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData();
            }

        } else if (dateUnit == 2) {//月
            DayXAxisValueFormatter formatter = new DayXAxisValueFormatter(exerciseBarChart);
            XAxis xAxis = exerciseBarChart.getXAxis();
            xAxis.setLabelCount(6, false);
            // Fixes the month axis to one slot per day: with 30 days the range is -0.5 to 29.5, so
            // bars 0 (day 1) through 29 are centred with half a slot of margin on each side.
            int day3 = TimeUtil.getDaysOfMonth(startDate);
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(day3 - 0.5f);
            xAxis.setValueFormatter(formatter);
            String Month = TimeUtil.Day.MONTH_NAMES_SHORT[dateDetail[1] - 1];
            if (Utils.isZh(getActivity())) {
                // Adds the 本月 prefix when startDate's month number matches the current month in
                // the user's zone.
                int currentMoth = TimeUtil.getMonth(TimeUtil.getDateFromTimezone(userTimeZone));
                int daysMonth = dateDetail[1];
                boolean now = false;
                if (currentMoth == daysMonth) {
                    now = true;
                } else {
                    now = false;
                }
                if (now) {
                    dateStr = String.format("本月，%s", Month);
                } else {
                    dateStr = Month;
                }
            } else {
                dateStr = Month;
            }

            // Builds the first of the month as yyyy-MM-dd, zero-padding single-digit months (month
            // 3 gives "-03-01"); the arrow is disabled when the first of the next month is after
            // now.
            String date = TimeUtil.getYear(startDate) + "-" + (TimeUtil.getMonth(startDate) < 10 ? "0" : "") + TimeUtil.getMonth(startDate) + "-01";
            try {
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
            XYMarkerView mv = new XYMarkerView(this, formatter, TimeUtil.str2Date(date, "yyyy-MM-dd"));
            mv.setChartView(exerciseBarChart); // For bounds control
            exerciseBarChart.setMarker(mv); // Set the marker to the chart

            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData();
            }

        } else {//年
            YearXAxisValueFormatter formatter = new YearXAxisValueFormatter(exerciseBarChart);
            XAxis xAxis = exerciseBarChart.getXAxis();
            xAxis.setLabelCount(6, false);
            // Twelve month slots, 0 to 11, with half a slot of margin on each side.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(11.5f);
            xAxis.setValueFormatter(formatter);

            dateStr = year;
            try {
                // Disables the arrow when the first day of the next year is after now.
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
            XYMarkerView  mv = new XYMarkerView(this, formatter, null);
            mv.setChartView(exerciseBarChart);
            exerciseBarChart.setMarker(mv); // Set the marker to the chart

            if (!TextUtils.isEmpty(deviceName) && deviceName.equals("BT1")) {
                syncData();
            } else {
                SyncFitBitData();
            }
        }


        // For another person's data with a known time zone, the zone is appended after a comma.
        if (careeId != null && (!(timeZone == null || timeZone.equals("")))) {
            tvDate.setText(dateStr + ", " + timeZone);
        } else {
            tvDate.setText(dateStr);
        }
        // Every refresh returns to the kind list; the requests started above finish later and fill
        // the list through setData.
        showExrciseList();

    }

    /**
     * 显示运动详情
     *
     * @param id
     */
    public void showExrciseDetail(int id) {

        // Opens the detail page for one kind using the list last built by setData. Before any
        // reply, that list is null, the session count keeps its old text and the chart shows one
        // empty bar. The session count, chart buckets and totals all come from that list.
        viewPager.setScroll(true);
        viewPager.setCurrentItem(1);
        List<OffMotionModleInfo> exerciseList = null;
        if (id == R.id.ll_preview_walk) {
            exerciseList = walkList;
            ivExercise.setImageResource(R.drawable.exercise_walking);
        } else if (id == R.id.ll_preview_run) {
            exerciseList = runList;
            ivExercise.setImageResource(R.drawable.exercise_running);
        } else if (id == R.id.ll_preview_hiking) {
            exerciseList = hikingList;
            ivExercise.setImageResource(R.drawable.exercise_climbing);
        } else if (id == R.id.ll_preview_cycling) {
            exerciseList = cyclingList;
            ivExercise.setImageResource(R.drawable.exercise_cycling);
        } else if (id == R.id.ll_preview_swimming) {
            exerciseList = swimmingList;
            ivExercise.setImageResource(R.drawable.exercise_swimming);
        } else if (id == R.id.ll_preview_pingpang) {
            exerciseList = pingpangList;
            ivExercise.setImageResource(R.drawable.exercise_pingpang);
        } else if (id == R.id.ll_preview_badminton) {
            exerciseList = badmintonList;
            ivExercise.setImageResource(R.drawable.exercise_badminton);
        } else if (id ==R.id.ll_preview_soccer) {
            exerciseList = soccerList;
            ivExercise.setImageResource(R.drawable.exercise_football);
        } else if (id == R.id.ll_preview_basketball) {
            exerciseList = basketballList;
            ivExercise.setImageResource(R.drawable.exercise_basketball);
        }

        if (exerciseList != null) {
            tvDegree.setText(String.valueOf(exerciseList.size()));
        }

        int steps = 0, calories = 0, duration = 0;
        // Day view: 24 buckets indexed by element 3 of getWholeDetail, used here as the hour. The
        // 'T' in the local date-time is replaced by a space so the string fits the pattern, and
        // each bucket sums durations.
        if (dateUnit == 0) {//按小时分段
            float[] stepList = new float[24];
            if (exerciseList != null) {
                for (int i = 0; i < exerciseList.size(); i++) {
                    OffMotionModleInfo item = exerciseList.get(i);
                    String date = item.getOffMotionDate().replace("T", " ");
                    int[] dateDetail = TimeUtil.getWholeDetail(date, "yyyy-MM-dd HH:mm:ss");

                    stepList[dateDetail[3]] = stepList[dateDetail[3]] + item.getOffMotionDuration();
                    steps += item.getOffMotionStep();
                    calories += item.getOffMotionCalorie();
                    duration += item.getOffMotionDuration();
                }
                setDataDetail(stepList);
            } else {
                setDataDetail(null);
            }
        } else if (dateUnit == 1) {//按天分段
            // Week view: the bucket index is the day difference from the week's Sunday
            // (startDate), so a record two days later lands in bucket 2. Records outside 0 to 6
            // stay out of the chart but still count in the totals.
            float[] stepList = new float[7];
            if (exerciseList != null) {
                for (int i = 0; i < exerciseList.size(); i++) {
                    OffMotionModleInfo item = exerciseList.get(i);

                    String replace = item.getOffMotionDate().replace("T", " ");
                    Date stamp = TimeUtil.str2Date(replace, "yyyy-MM-dd HH:mm:ss");
                    int PreDay = TimeUtil.getDayDiff(startDate, stamp);
                    if (PreDay >= 0 && PreDay < 7) {
                        stepList[PreDay] = stepList[PreDay] + item.getOffMotionDuration();
                    }

                    steps += item.getOffMotionStep();
                    calories += item.getOffMotionCalorie();
                    duration += item.getOffMotionDuration();
                }
                setDataDetail(stepList);
            } else {
                setDataDetail(null);
            }
        } else if (dateUnit == 2) {//按月
            // Month view: one bucket per day of startDate's month, indexed by day of month minus
            // one in userTimeZone; out-of-range records are skipped entirely, totals included.
            int daysOfMonth = TimeUtil.getDaysOfMonth(startDate);
            float[] stepList = new float[daysOfMonth];
            if (exerciseList != null) {
                for (int i = 0; i < exerciseList.size(); i++) {
                    OffMotionModleInfo item = exerciseList.get(i);
                    String replace = item.getOffMotionDate().replace("T", " ");
                    Date date = TimeUtil.str2Date(replace, "yyyy-MM-dd HH:mm:ss");
                    int[] dateDetail = TimeUtil.getDateDetail(date, userTimeZone);
                    int index = dateDetail[2] - 1;
                    if (index < 0 || index >= daysOfMonth)
                        continue;
                    stepList[index] = stepList[index] + item.getOffMotionDuration();

                    steps += item.getOffMotionStep();
                    calories += item.getOffMotionCalorie();
                    duration += item.getOffMotionDuration();
                }
                setDataDetail(stepList);
            } else {
                setDataDetail(null);
            }
        } else if (dateUnit == 3) {//按年
            // Year view: twelve buckets indexed by month minus one; records whose month falls
            // outside 1 to 12 are skipped, totals included.
            float[] stepList = new float[12];
            if (exerciseList != null) {
                for (int i = 0; i < exerciseList.size(); i++) {
                    OffMotionModleInfo item = exerciseList.get(i);
                    String replace = item.getOffMotionDate().replace("T", " ");
                    Date date = TimeUtil.str2Date(replace, "yyyy-MM-dd HH:mm:ss");
                    int[] dateDetail = TimeUtil.getDateDetail(date, userTimeZone);
                    int index = dateDetail[1] - 1;
                    if (index < 0 || index >= 12)
                        continue;
                    stepList[index] = stepList[index] + item.getOffMotionDuration();

                    steps += item.getOffMotionStep();
                    calories += item.getOffMotionCalorie();
                    duration += item.getOffMotionDuration();
                }
                setDataDetail(stepList);
            } else {
                setDataDetail(null);
            }
        }

        // Walking, running and hiking report steps. The other kinds report calories divided by
        // 1000 with integer division before rounding, so 2999 shows as 2 CAL.
        if (id == R.id.ll_preview_walk || id == R.id.ll_preview_run || id == R.id.ll_preview_hiking) {
            tvExerciseLabel.setText(R.string.label_activity_steps);
            tvExerciseValue.setText(String.valueOf(steps));

        } else {
            tvExerciseLabel.setText(R.string.label_activity_calories);
            int i = Math.round(calories / 1000);
            tvExerciseValue.setText(String.valueOf(i) + " CAL");
        }
        // Duration is the total of all included records, not split into buckets, and is formatted
        // by secondToTime2.
        tvDuration.setText(TimeUtil.secondToTime2(duration));
    }


    /**
     * 显示运动分类列表
     */
    public void showExrciseList() {
        // Page 0 with swiping off, the same state initView starts in.
        viewPager.setScroll(false);
        viewPager.setCurrentItem(0);
    }

    //获取设置数据
    @SuppressLint("SetTextI18n")
    private void setData(List<OffMotionModleInfo> offMotionModleInfos) {
        //刷新时间
        tvDate.setText(dateStr);
        // New lists are built for every reply, so showExrciseDetail never mixes records from an
        // earlier period or unit.
        walkList = new ArrayList<OffMotionModleInfo>();
        runList = new ArrayList<OffMotionModleInfo>();
        hikingList = new ArrayList<OffMotionModleInfo>();
        cyclingList = new ArrayList<OffMotionModleInfo>();
        swimmingList = new ArrayList<OffMotionModleInfo>();
        pingpangList = new ArrayList<OffMotionModleInfo>();
        badmintonList = new ArrayList<OffMotionModleInfo>();
        soccerList = new ArrayList<OffMotionModleInfo>();
        basketballList = new ArrayList<OffMotionModleInfo>();
        int wTime = 0, rTime = 0, hTime = 0, cTime = 0, sTime = 0, pTime= 0, bTime = 0, saTime = 0, baTime = 0;
        if (offMotionModleInfos != null) {
            // 按运动类型分组并累计时长
            for (OffMotionModleInfo motionModleInfo : offMotionModleInfos) {
                // Type codes follow the inline labels: 0 running, 1 walking, 2 hiking, 3 cycling,
                // 4 table tennis, 5 basketball, 6 badminton, 7 soccer and 13 swimming. Any other
                // code is dropped from both the lists and the time totals.
                int motionType = motionModleInfo.getOffMotionType();
                if (motionType == 0) {//跑步
                    rTime += motionModleInfo.getOffMotionDuration();
                    runList.add(motionModleInfo);
                } else if (motionType == 1) {//走路
                    wTime += motionModleInfo.getOffMotionDuration();
                    walkList.add(motionModleInfo);
                } else if (motionType == 2) {//爬山
                    hTime += motionModleInfo.getOffMotionDuration();
                    hikingList.add(motionModleInfo);
                } else if (motionType == 3) {//骑自行车
                    cTime += motionModleInfo.getOffMotionDuration();
                    cyclingList.add(motionModleInfo);
                } else if (motionType == 4) {//乒乓球
                    pTime += motionModleInfo.getOffMotionDuration();
                    pingpangList.add(motionModleInfo);
                } else if (motionType == 5) {//篮球
                    bTime += motionModleInfo.getOffMotionDuration();
                    basketballList.add(motionModleInfo);
                } else if (motionType == 6) {//羽毛球
                    baTime += motionModleInfo.getOffMotionDuration();
                    badmintonList.add(motionModleInfo);
                }  else if (motionType == 7) {//足球
                    saTime += motionModleInfo.getOffMotionDuration();
                    soccerList.add(motionModleInfo);
                } else if (motionType == 13) {//游泳
                    sTime += motionModleInfo.getOffMotionDuration();
                    swimmingList.add(motionModleInfo);
                }
            }
        }

        // A kind row is shown only when its summed time is above zero. Its value is the total
        // divided by 60 and truncated, so 150 becomes 2, followed by the minutes unit; otherwise
        // the row is hidden and its value reset to "--".
        if (rTime > 0) {
            llRun.setVisibility(View.VISIBLE);
            tvRunValue.setText((int) (rTime * 1.0f / 60) + " " + getString(R.string.unit_mins));
        } else {
            llRun.setVisibility(View.GONE);
            tvRunValue.setText("--");
        }
        if (wTime > 0) {
            llWalk.setVisibility(View.VISIBLE);
            int i = wTime * 100 / 60;
            tvWalkValue.setText((int) (wTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llWalk.setVisibility(View.GONE);
            tvWalkValue.setText("--");
        }
        if (hTime > 0) {
            llHiking.setVisibility(View.VISIBLE);
            int i = hTime * 100 / 60;
            tvHikingValue.setText((int) (hTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llHiking.setVisibility(View.GONE);
            tvHikingValue.setText("--");
        }
        if (cTime > 0) {
            llCycling.setVisibility(View.VISIBLE);
            int i = cTime * 100 / 60;
            tvCyclingValue.setText((int) (cTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llCycling.setVisibility(View.GONE);
            tvCyclingValue.setText("--");
        }
        if (sTime > 0) {
            llSwimming.setVisibility(View.VISIBLE);
            int i = sTime * 100 / 60;
            tvSwimmingValue.setText((int) (sTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llSwimming.setVisibility(View.GONE);
            tvSwimmingValue.setText("--");
        }

        if (pTime > 0) {
            llPingpang.setVisibility(View.VISIBLE);
            int i = pTime * 100 / 60;
            tvPingpangValue.setText((int) (pTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llPingpang.setVisibility(View.GONE);
            tvPingpangValue.setText("--");
        }

        if (bTime > 0) {
            llBasketball.setVisibility(View.VISIBLE);
            int i = bTime * 100 / 60;
            tvBasketballValue.setText((int) (bTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llBasketball.setVisibility(View.GONE);
            tvBasketballValue.setText("--");
        }

        if (baTime > 0) {
            llBadminton.setVisibility(View.VISIBLE);
            int i = baTime * 100 / 60;
            tvBadmintonValue.setText((int) (baTime * 1.0f / 60) + " " + getString(R.string.unit_mins));

        } else {
            llBadminton.setVisibility(View.GONE);
            tvBadmintonValue.setText("--");
        }

        if (saTime > 0) {
            llSoccer.setVisibility(View.VISIBLE);
            int i = saTime * 100 / 60;
            tvSoccerValue.setText((int) (saTime * 1.0f / 60) + " " + getString(R.string.unit_mins));
        } else {
            llSoccer.setVisibility(View.GONE);
            tvSoccerValue.setText("--");
        }
    }

    /**
     * Turns bucket totals into one bar per bucket at x = index, with height total / 60, so 5400
     * becomes 90. A null array yields a single zero bar so the chart still draws.
     */
    private void setDataDetail(float[] stepList) {
        values.removeAll(values);
        if (stepList != null) {
            for (int i = 0; i < stepList.length; i++) {
                float val = stepList[i];
                val /= 60;
                values.add(new BarEntry(i, val));
            }
        } else {
            values.add(new BarEntry(0, 0));
        }
        // After the first call the chart keeps its single BarDataSet: the entries are swapped in,
        // and both the data and the chart are notified before invalidate so that bounds and bars
        // are recomputed.
        if (exerciseBarChart.getData() != null && exerciseBarChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) exerciseBarChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            exerciseBarChart.getData().notifyDataChanged();
            exerciseBarChart.notifyDataSetChanged();
            exerciseBarChart.invalidate();
        } else {
            // The first call builds the set with a gradient from chart_bar_start to chart_bar_end,
            // and uses the start colour for highlights as well.
            BarDataSet set1;
            set1 = new BarDataSet(values, "Set Step bar");
            set1.setDrawIcons(false);
            set1.setHighLightColor(ContextCompat.getColor(this, R.color.chart_bar_start));
            // 设置渐变色
            set1.setGradientColor(ContextCompat.getColor(this, R.color.chart_bar_start), ContextCompat.getColor(this, R.color.chart_bar_end));
            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            // Flips each new set's draw-values flag from the value it was created with.
            for (IDataSet set : dataSets) {
                set.setDrawValues(!set.isDrawValuesEnabled());
            }
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Each bar takes 0.7 of an x slot, leaving gaps between bars that sit one unit apart.
            data.setBarWidth(0.7f);
            exerciseBarChart.setData(data);
            exerciseBarChart.notifyDataSetChanged();
            exerciseBarChart.invalidate();
        }
    }

    /**
     * Divides with integer division before rounding, so 1500 shows as 1 CAL; it receives both the
     * cached daily total and the sum from UpdateUI.
     */
    private void setTotalCalories(int calories) {
        int i = Math.round(calories / 1000);
        tvCaloriesTotal.setText(String.valueOf(i) + " CAL");
    }

    /**
     * Fetches the user record to learn its time zone, addressing careeId when it is set and the
     * signed-in user otherwise. Both callbacks end in refreshDate, so the first data load waits
     * for this request.
     */
    private void getUserLocation() {
        String request;
        String carerID = careeId;
        if (careeId != null) {
          request = "users/" + carerID;
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                request = "users/" + ApplicationController.getInstance().getCurrentUserId();
            } else {
                request = "https://health-api.example/v1//HAPI/users/{{user_uuid}}";
            }
        }
        Map<String, Object> bundle = new HashMap<>();
        showLoading();

        RequestUtils.get(getActivity(), request, bundle, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                // The reply is read as an array; the last entry with a non-empty time_zone wins.
                List<UserTimezone> bloods = JSON.parseArray(response, UserTimezone.class);
                if (bloods != null) {
                    for (int i = 0; i < bloods.size(); i++) {
                        if (!TextUtils.isEmpty(bloods.get(i).getTime_zone()))
                            userTimeZone = bloods.get(i).getTime_zone();
                    }
                }
                // All anchors reset to now in the new zone, so the view opens on the current
                // period there.
                startDate = startDateD = startDateW = startDateM = startDateY = TimeUtil.getDateFromTimezone(userTimeZone);
                refreshDate();
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                // On failure, the device zone and the anchors set in initData stay in effect.
                hideLoading();
                refreshDate();
            }
        });
    }

    /**
     * Posts a sync request for the current period, with start and end as yyyy-MM-dd strings. Only
     * a JSON reply containing successMessage goes on to syncData; any other reply shows a
     * request-failed toast.
     */
    private void SyncFitBitData() {
        String URL;
        String carerID = careeId;
        if (careeId != null) {
            URL = "https://health-api.example/v1//users/" + carerID + "/streams/sync";
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                URL = "https://health-api.example/v1//users/" + ApplicationController.getInstance().getCurrentUserId() + "/streams/sync";
            } else {
                URL = "https://health-api.example/v1//users/{user_uuid}/streams/sync";
            }
        }
        Map<String, Object> nameValuePairs = new HashMap<>();
        Date date, date1;
        String starDate = null, endDate = null;
        if (dateUnit == 0) {//日
            // Day: start and end are the same formatted day.
            starDate = TimeUtil.getTimeByForMat(startDate);
            endDate = TimeUtil.getTimeByForMat(startDate);

        } else if (dateUnit == 1) {//周
            starDate = TimeUtil.getTimeByForMat(startDate);
            // Week: getoftime's value is scaled by 1000L and 518,400,000 is added, which is 6 ×
            // 86,400,000, so a Sunday start gives the Saturday six days later.
            long time = (TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))) * 1000L + 518400000L;
            String weekEnd = TimeUtil.timeStamp2Date(String.valueOf(time), "yyyy-MM-dd");
            endDate = weekEnd;
        } else if (dateUnit == 2) {//月
            // Month and year bounds come from the per-unit anchors startDateM and startDateY
            // rather than from startDate, via the TimeUtil month and year helpers.
            date = TimeUtil.getminDateofMonth(startDateM);
            starDate = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(date, TimeZone.getTimeZone(userTimeZone))) * 1000L), "yyyy-MM-dd");
            date1 = TimeUtil.getlastDateofMonth(date);
            endDate = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(date1, TimeZone.getTimeZone(userTimeZone))) * 1000L), "yyyy-MM-dd");

        } else {//年
            starDate = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))) * 1000L), "yyyy-MM-dd");
            endDate = TimeUtil.timeStamp2Date(String.valueOf((TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))) * 1000L), "yyyy-MM-dd");
        }
        nameValuePairs.put("start", starDate);
        nameValuePairs.put("end", endDate);
        Log.e("canshu", starDate + "....." + endDate);

        showLoading();
        RequestUtils.post(this, URL, nameValuePairs, 1, new MyObserver<String>() {
            @Override
            public void onSuccess(String response) {
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(response);
                if (object.containsKey("successMessage")) {
                    syncData();
                } else {
                    ExerciseActivity.this.showShortToast(R.string.request_failed);
                    hideLoading();
                }

            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                // Failures go to RequireLogin with the error code and message.
                RequireLogin(errorCode, msg);
            }
        });

    }

    /**
     * Fetches exercise stats for the current period and passes the reply, with a request code, to
     * UpdateUI. start and end are sent as getoftime values scaled by 1000, with end one second
     * before the range's end, and groupby names the unit.
     */
    private void syncData() {
        String URL;
        String carerID = careeId;
        if (careeId != null) {
            URL = "users/" + carerID + "/exercise/stats";
        } else {
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                URL = "users/" + ApplicationController.getInstance().getCurrentUserId() + "/exercise/stats";
            } else {
                URL = "https://health-api.example/v1//users/{user_uuid}/blood-pressure/stats";
            }
        }
        LogUtil.getInstance().d("url = " + URL);
        Map<String, Object> nameValuePairs = new HashMap<>();
        Date date, date1;
        BigInteger start, end;
        final int requestCode;
        String type;
        if (dateUnit == 0) {//日
            start = BigInteger.valueOf((TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L));
            // Day: end = start + 86,400,000 - 1000, the last whole second of the same day; the int
            // product 24*60*60*1000 fits in an int.
            end = BigInteger.valueOf((TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone)) * 1000L) + (24 * 60 * 60 * 1000) - 1000);
            // Request codes 83 to 86 map one-to-one to day, week, month and year; UpdateUI accepts
            // only these codes.
            requestCode = 83;
            type = "day";
            android.util.Log.e("时间查询", TimeUtil.timeStamp2Date2(start + "", "yyyy-MM-dd HH:mm:ss", userTimeZone) +
                    TimeUtil.timeStamp2Date2(end + "", "yyyy-MM-dd HH:mm:ss", userTimeZone));
        } else if (dateUnit == 1) {//周
            start = BigInteger.valueOf((TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))) * 1000L);
            // Week: 7 × 86,400,000 = 604,800,000, still within int range before it joins the long
            // start; one second is then subtracted.
            end = BigInteger.valueOf((TimeUtil.getoftime(startDate, TimeZone.getTimeZone(userTimeZone))) * 1000L + 7 * 24 * 60 * 60 * 1000 - 1000);
            requestCode = 84;
            type = "week";
        } else if (dateUnit == 2) {//月
            date = TimeUtil.getminDateofMonth(startDateM);
            date1 = TimeUtil.getlastDateofMonth(date);
            // Month: start is getminDateofMonth's date for startDateM, and end is one second
            // before the day after getlastDateofMonth's date.
            start = BigInteger.valueOf((TimeUtil.getoftime(date, TimeZone.getTimeZone(userTimeZone))) * 1000L);
            end = BigInteger.valueOf((TimeUtil.getoftime(date1, TimeZone.getTimeZone(userTimeZone))) * 1000L + (24 * 60 * 60 * 1000) - 1000);
            requestCode = 85;
            type = "month";
        } else {//年
            // Year: same pattern, using the first-day and last-day dates of startDateY's year.
            start = BigInteger.valueOf((TimeUtil.getoftime(TimeUtil.getFirstDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))) * 1000L);
            end = BigInteger.valueOf((TimeUtil.getoftime(TimeUtil.getlastDayDateOfYear(startDateY), TimeZone.getTimeZone(userTimeZone))) * 1000L + (24 * 60 * 60 * 1000) - 1000);
            requestCode = 86;
            type = "year";
        }
        nameValuePairs.put("start", start);
        nameValuePairs.put("end", end);
        nameValuePairs.put("groupby", type);
        android.util.Log.e("exercise——url", URL);
        android.util.Log.e("exercise——日期", start + "" + end);

        showLoading();
        RequestUtils.get(this, URL, nameValuePairs, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.getInstance().d("result = " + response);
                hideLoading();
                UpdateUI(response, requestCode);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
                RequireLogin(errorCode, msg);
            }
        });
    }

    /**
     * Ignores request codes outside 83 to 86. Each ExerciseModel becomes an OffMotionModleInfo,
     * with calories and distance cast to int; the list then feeds setData and the summed calories
     * feed setTotalCalories. A null parse result clears the kind list and shows 0 CAL.
     */
    public void UpdateUI(String response, int requestCode) {
        boolean isSucceeded = false;
        switch (requestCode) {
            case 83:
            case 84:
            case 85:
            case 86:
                isSucceeded = true;
                break;

            default:
                break;
        }
        if (isSucceeded) {
            List<ExerciseModel> exerciseVos = JSON.parseArray(response, ExerciseModel.class);
            LogUtil.getInstance().d("exerciseVos = " + exerciseVos);
            if (exerciseVos != null) {
                List<OffMotionModleInfo> offMotionModleInfoList = new ArrayList<>();
                int totalCalories = 0;
                for (int i = 0; i < exerciseVos.size(); i++) {
                    ExerciseModel exerciseVo = exerciseVos.get(i);
                    OffMotionModleInfo offMotionModleInfo = new OffMotionModleInfo();
                    offMotionModleInfo.setOffMotionCalorie((int) exerciseVo.getCalories());
                    offMotionModleInfo.setOffMotionDate(exerciseVo.getLocal_datetime());
                    offMotionModleInfo.setOffMotionDiscance((int) exerciseVo.getDistance_km());
                    offMotionModleInfo.setOffMotionDuration(exerciseVo.getDuration_s());
                    offMotionModleInfo.setOffMotionHeart(exerciseVo.getHeart_rate());
                    offMotionModleInfo.setOffMotionStep(exerciseVo.getSteps());
                    offMotionModleInfo.setOffMotionType(exerciseVo.getType_id());
                    offMotionModleInfo.setOffMotionUiType(exerciseVo.getUi_type_id());
                    offMotionModleInfoList.add(offMotionModleInfo);
                    totalCalories += exerciseVo.getCalories();
                }
                LogUtil.getInstance().d("offMotionModleInfoList = " + offMotionModleInfoList);
                LogUtil.getInstance().d("totalCalories = " + totalCalories);
                setData(offMotionModleInfoList);
                setTotalCalories(totalCalories);
            } else {
                setData(null);
                setTotalCalories(0);
            }
        }
    }


}
