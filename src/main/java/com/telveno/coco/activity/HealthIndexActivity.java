/*
 * Shows health indexes (HRV, fatigue, mental load, fitness and cardiac function) for a day, week,
 * month or year, chosen with tabs, arrows and a date picker. Every change of the period unit or
 * anchor date goes through refreshDate. It rebuilds the date label and enables or disables the
 * forward arrow, then either passes cached records to setData or calls syncData. The server reply
 * comes back in onHttpResponse, which converts the HValues records to OffLineEcgInfo and also
 * hands them to setData. A non-null careeId means another person's data is shown: the request adds
 * GiveeId, the cache and the "today" prefix are skipped, and the label can carry that person's
 * time zone.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.vo.HealthEcgVo;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.ui.DatePickerWindow;
import com.telveno.library.util.Log;
import com.melrenia.zhbraceletsdk.bean.OffLineEcgInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener and HTTP listener, so every tap ends in onClick and every
 * server reply ends in onHttpResponse.
 */
public class HealthIndexActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener{
    private static final String TAG = "HealthIndexActivity";
    private static final int REQUEST_TO_DATE_PICKER = 10;                                           //请求打开日期选择器

    private TextView tabDateDay;
    private TextView tabDateWeek;
    private TextView tabDateMonth;
    private TextView tabDateYear;
    private ImageView selectDateLeft;
    private ImageView selectDateRight;
    private TextView tvDate;

    private LinearLayout previewHrv;
    private LinearLayout previewFatigue;
    private LinearLayout previewMentalLoad;
    private LinearLayout previewFitness;
    private LinearLayout previewCardiac;

    private TextView tvSummaryValue;
    private TextView tvHRV;
    private TextView tvFatigue;
    private TextView tvMental;
    private TextView tvFitness;
    private TextView tvCardiac;
    private LinearLayout llSummaryProgress;

    /**
     * Value 0 is day, 1 week, 2 month and 3 year, as set by switchTab; selectDate and refreshDate
     * treat any value above 2 as year.
     */
    private int dateUnit = 0;                                                                       //日期单位
    /**
     * Anchor of the shown period; in week mode refreshDate moves it back to that week's Sunday, so
     * arrow steps and requests start from Sunday.
     */
    private Date startDate;                                                                         //起始日期
    /**
     * Label built by refreshDate and kept so setData can write it again, with the time zone, once
     * a reply arrives.
     */
    private String dateStr = "";
    /**
     * Set only from the first record of a reply while viewing another person; it keeps its old
     * value until replaced, and empty means no zone is appended.
     */
    private String timeZone = "";

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, HealthIndexActivity.class);
    }

    /**
     * Stores careeId under the key from ApplicationController, the same key onCreate reads back;
     * the one-argument variant leaves careeId null, so the current user's own data is shown.
     */
    public static Intent createIntent(Context ctx, String careeId) {
        return new Intent(ctx, HealthIndexActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_index);
        // Order matters: the layout must be set before initView looks up views, and initView must
        // run before initData because refreshDate writes tvDate and selectDateRight.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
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
        previewHrv = findView(R.id.ll_preview_hrv);
        previewFatigue = findView(R.id.ll_preview_fatigue);
        previewMentalLoad = findView(R.id.ll_preview_mentalload);
        previewFitness = findView(R.id.ll_preview_fitness);
        previewCardiac = findView(R.id.ll_preview_cardiacfunction);
        llSummaryProgress = findView(R.id.ll_health_index_summary_progress);
        tvSummaryValue = findView(R.id.tv_health_index_summary_value);
        tvHRV = findView(R.id.tv_hrv_index);
        tvFatigue = findView(R.id.tv_fatigue_index);
        tvMental = findView(R.id.tv_physical_mental_load);
        tvFitness = findView(R.id.tv_physical_fitness);
        tvCardiac = findView(R.id.tv_cardiac_function);
    }

    @Override
    public void initEvent() {
        tabDateDay.setOnClickListener(this);
        tabDateWeek.setOnClickListener(this);
        tabDateMonth.setOnClickListener(this);
        tabDateYear.setOnClickListener(this);

        selectDateLeft.setOnClickListener(this);
        selectDateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        previewHrv.setOnClickListener(this);
        previewFatigue.setOnClickListener(this);
        previewMentalLoad.setOnClickListener(this);
        previewFitness.setOnClickListener(this);
        previewCardiac.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Starts in day mode on the current moment, so the first refresh may show today's cached
        // records without a request.
        startDate = new Date();
        refreshDate();
    }

    @Override
    public void onClick(View view) {
        // Returns early when ToolUtil treats the tap as a repeat of a recent one, so quick double
        // taps do not fire twice.
        if (ToolUtil.avoidRepeatClick(view)) {
            return;
        }

        int id = view.getId();
        if (id == R.id.tab_date_day
                || id == R.id.tab_date_week
                || id == R.id.tab_date_month
                || id == R.id.tab_date_year) {
            switchTab(view.getId());
        } else if (id == R.id.tv_date) {
            // The picker opens only in day and week mode; in month or year mode a tap on the label
            // does nothing. Choices run from 1971-01-01 up to today with startDate preselected,
            // and the result comes back in onActivityResult.
            if (dateUnit == 0 || dateUnit == 1) {
                int[] maxDate = TimeUtil.getPickerDate(new Date());
                int[] selectedDate = TimeUtil.getPickerDate(startDate);
                intent = DatePickerWindow.createIntent(
                        context,
                        new int[]{1971, Calendar.JANUARY, 1},
                        maxDate,
                        selectedDate
                );
                toActivity(intent, REQUEST_TO_DATE_PICKER, false);
            }
        } else if (id == R.id.select_date_left
                || id == R.id.select_date_right) {
            selectDate(view.getId());
        } else if (id == R.id.ll_preview_hrv) {
            // The detail screen receives the text now shown for that index, which is "-" when
            // setData found no record, plus a tag naming the index.
            toActivity(HealthIndexDetailActivity.createIntent(context, tvHRV.getText().toString(), "HRV"));
        } else if (id == R.id.ll_preview_fatigue) {
            toActivity(HealthIndexDetailActivity.createIntent(context, tvFatigue.getText().toString(), "FATIGUE"));
        } else if (id == R.id.ll_preview_mentalload) {
            toActivity(HealthIndexDetailActivity.createIntent(context, tvMental.getText().toString(), "MENTAL"));
        } else if (id == R.id.ll_preview_fitness) {
            toActivity(HealthIndexDetailActivity.createIntent(context, tvFitness.getText().toString(), "FITNESS"));
        } else if (id == R.id.ll_preview_cardiacfunction) {
            toActivity(HealthIndexDetailActivity.createIntent(context, tvCardiac.getText().toString(), "CARDIAC"));
        }
    }

    @Override
    public void onDragBottom(boolean isSlipDown) {

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onHttpResponse(int what, String response, Exception e) {
        // Hides the loading view started by syncData first, whatever the outcome of the reply.
        hideLoading();
        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(response);
            Integer errorCode = jsonObject.getInteger("errorCode");
            String description = jsonObject.getString("description");
            // Error code 100000 means the session is no longer valid: the stored user is cleared
            // and a dialog with request code 100000 is shown. Its callback opens the login screen
            // and closes this one, and the early return skips all data handling.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isBtnOkClicked) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                }).show();
                return;
            }
            // Any other error code that comes with a description shows the server's error and
            // stops. A reply carrying only one of the two fields goes on to HValues.
            if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception e1) {
            hideLoading();
            e1.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + what);
            return;
        }

        // A missing or empty HValues only logs; setData is not called, so the index views keep
        // whatever they showed before.
        String hValue = jsonObject.getString("HValues");
        if (hValue != null && !hValue.equals("")) {
            List<HealthEcgVo> ecgVoList = com.telveno.library.util.JSON.parseArray(hValue, HealthEcgVo.class);
            // syncData sends this same request code for all four period units, so week, month and
            // year replies are handled here too.
            if (what == HttpRequest.REQUEST_CODE_HEALTH_DAY && ecgVoList != null) {
                List<OffLineEcgInfo> ecgVoalueList = new ArrayList<>();
                for(int i = 0; i < ecgVoList.size(); i++) {
                    OffLineEcgInfo ecgVoInfo = new OffLineEcgInfo();
                    HealthEcgVo healthEcgVo = ecgVoList.get(i);

                    // The details string is parsed into the ECG data array, and each index field
                    // is copied one-to-one, so setData can treat server records and cached records
                    // alike.
                    ecgVoInfo.setOffLineEcgData(com.telveno.library.util.JSON.parseArray(healthEcgVo.getDetails()));
                    ecgVoInfo.setOffLineEcgDate(healthEcgVo.getDate());
                    ecgVoInfo.setOffLineEcgDBP(healthEcgVo.getEcgDBP());
                    ecgVoInfo.setOffLineEcgHR(healthEcgVo.getEcgHR());
                    ecgVoInfo.setOffLineEcgSBP(healthEcgVo.getEcgSBP());

                    ecgVoInfo.setOffLineHealthBodyIndex(healthEcgVo.getBodyIndex());
                    ecgVoInfo.setOffLineHealtHeartIndex(healthEcgVo.getHeartIndex());
                    ecgVoInfo.setOffLineHealthFatigueIndex(healthEcgVo.getFatigueIndex());
                    ecgVoInfo.setOffLineHealthHrvIndex(healthEcgVo.getHrvIndex());
                    ecgVoInfo.setOffLineHealthLoadIndex(healthEcgVo.getLoadIndex());

                    ecgVoalueList .add(ecgVoInfo);
                }
                // The time zone is taken from the first record only, and only when viewing another
                // person; an empty list keeps the previous zone.
                if(careeId != null && !ecgVoList.isEmpty() && ecgVoList.get(0).getTimeZone() != null) {
                    timeZone = ecgVoList.get(0).getTimeZone();
                }
                setData(ecgVoalueList);
            }
        } else {
            Log.i(TAG, "hValue is null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if(requestCode == REQUEST_TO_DATE_PICKER && data != null){
            // The list holds year, zero-based month and day. For [1971, 0, 5] the string is
            // "1971-1-5 00:00:00", because the +1 turns the picker's zero-based month into a
            // calendar month; entries past the third are copied but not used.
            ArrayList<Integer> dateDetail = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");      //获取日期
            if(dateDetail != null && dateDetail.size() >= 3){
                int[] arrDate = new int[dateDetail.size()];
                for(int i = 0; i < dateDetail.size(); i++){
                    arrDate[i] = dateDetail.get(i);
                }
                String strDate = arrDate[0] + "-" + (arrDate[1] + 1) + "-" + arrDate[2] + " 00:00:00";
                Date newDate = TimeUtil.str2Date(strDate);                                                      //生成新的日期
                // A chosen date later than now is rejected with a toast and leaves startDate
                // unchanged.
                if (TimeUtil.isAfter(newDate, new Date())) {
                    showShortToast(R.string.tips_date_max_around);
                    return;
                }
                startDate = newDate;
                refreshDate();
            }
        }
    }

    @Override
    public void onReturnClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void switchTab(int resId) {
        // Resetting all four tabs before highlighting one keeps a single tab highlighted; a resId
        // matching none leaves none highlighted and dateUnit unchanged.
        tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.black));
        tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.black));

        tabDateDay.setBackground(null);
        tabDateWeek.setBackground(null);
        tabDateMonth.setBackground(null);
        tabDateYear.setBackground(null);

        if (resId == R.id.tab_date_day) {
            dateUnit = 0;
            tabDateDay.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateDay.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
        } else if (resId == R.id.tab_date_week) {
            dateUnit = 1;
            tabDateWeek.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateWeek.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
        } else if (resId == R.id.tab_date_month) {
            dateUnit = 2;
            tabDateMonth.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateMonth.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
        } else if (resId == R.id.tab_date_year) {
            dateUnit = 3;
            tabDateYear.setTextColor(ContextCompat.getColor(this, R.color.white));
            tabDateYear.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_circle_blue));
        }

        refreshDate();
    }

    private void selectDate(int resId) {
        // Positive steps move forward (right arrow) and the left arrow negates the step; week mode
        // replaces it with ±7 days, and month or year mode steps one calendar unit.
        int move = 1;

        if (resId == R.id.select_date_left) {
            move = -1;
        }

        Date newDate;
        boolean isFuture = false;                                               //越界
        if (dateUnit == 0) {
            newDate = TimeUtil.moveDateDay(startDate, move);
        } else if (dateUnit == 1) {
            if (resId == R.id.select_date_left) {
                move = -7;
            } else {
                move = +7;
            }
            newDate = TimeUtil.moveDateDay(startDate, move);
        } else if (dateUnit == 2) {
            newDate = TimeUtil.moveDateMonth(startDate, move);
        } else {
            newDate = TimeUtil.moveDateYear(startDate, move);
        }
        // A month or year move past today lands on today, so the current month or year is reached.
        if (dateUnit > 1 && TimeUtil.isAfter(newDate, new Date())) {
            newDate = new Date();
        }
        // Only a day or week step can still be in the future here, and such a step is refused.
        // refreshDate already disables the right arrow in that case, so this is a second guard.
        if (TimeUtil.isAfter(newDate, new Date())) {
            isFuture = true;
        }

        if (isFuture) {
            return;
        }

        startDate = newDate;
        refreshDate();
    }

    private void refreshDate() {
        // detail[0] is the year, [1] the month and [2] the day of month, while [3] is the weekday.
        // The -1 indexing needs the month and weekday to be 1-based, e.g. month 3 reads
        // MONTH_NAMES_SHORT[2].
        int[] detail = TimeUtil.getDateWeekDetail(startDate);
        String weekName = TimeUtil.Day.DAY_OF_WEEK_NAMES[detail[3] - 1];                    //星期
        String monthName = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1] + " " + String.valueOf(detail[2]);                           //月
        String yearName = String.valueOf(detail[0]);                                                    //年

        if (dateUnit == 0) {                                                        //日
            // The "today" prefix appears only when startDate falls on the current day and the
            // user's own data is shown.
            int diff = TimeUtil.getDayDiff(startDate, new Date());
            if (diff == 0 && careeId == null) {
                dateStr = getString(R.string.today) + ", " + monthName + ", " + yearName;
            } else {
                dateStr = monthName + ", " + yearName;
            }
            // Disables the right arrow when the next day would be later than now, matching
            // selectDate's refusal.
            Date newDate = TimeUtil.moveDateDay(startDate, 1);
            if (TimeUtil.isAfter(newDate, new Date())) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            String time = TimeUtil.date2Str(startDate, "yyyy-MM-dd");
            CacheManager cacheManager = CacheManager.getInstance();
            String userId = ApplicationController.getInstance().getCurrentUserId();
            // The cache key is "ECG" + user id + "yyyy-MM-dd" of startDate. Cached records for the
            // user's own data are shown without a request; a cache miss or another person's data
            // goes to the server.
            List<OffLineEcgInfo> offLineEcgInfoList = cacheManager.getAllList(OffLineEcgInfo.class, "ECG" + userId +time);
            if (careeId == null && offLineEcgInfoList != null){
                setData(offLineEcgInfoList);
            } else {
                syncData();
            }
        } else if (dateUnit == 1) {                                                 //周
            // Snaps startDate to the week's Sunday, with Saturday six days later. yearName was
            // computed before the snap, so a week that crosses a year boundary shows the year of
            // the date the user picked.
            Date sunday = TimeUtil.getLastSunday(startDate);
            Date saturday = TimeUtil.moveDateDay(sunday, 6);
            startDate = sunday;

            int[] start = TimeUtil.getDateWeekDetail(sunday);
            int[] end = TimeUtil.getDateWeekDetail(saturday);

            dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[start[1] - 1] + " " + String.valueOf(start[2])
                    + " - " + TimeUtil.Day.MONTH_NAMES_SHORT[end[1] - 1] + " " + String.valueOf(end[2])
                    + ", " + yearName;
            // The right arrow is disabled once the next week's Sunday would be later than now.
            Date newDate = TimeUtil.moveDateDay(startDate, 7);
            if (TimeUtil.isAfter(newDate, new Date())) {
                selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                selectDateRight.setEnabled(false);
            } else {
                selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                selectDateRight.setEnabled(true);
            }
            syncData();
        } else if (dateUnit == 2) {                                                                 //月
            dateStr = TimeUtil.Day.MONTH_NAMES_SHORT[detail[1] - 1] + ", " + yearName;

            // Builds the first day of the month with a zero-padded month, e.g. month 3 gives
            // "-03-01". If that date plus one month is later than now, the current month is shown
            // and the arrow is disabled. A ParseException leaves the arrow as it was.
            String strStart = String.valueOf(TimeUtil.getYear(startDate)) + "-" + (TimeUtil.getMonth(startDate) < 10 ? "0" : "") + String.valueOf(TimeUtil.getMonth(startDate)) + "-01";

            try {
                if (TimeUtil.isAfter(TimeUtil.moveDateMonth(TimeUtil.parseDate(strStart), 1), new Date())) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            syncData();
        } else {                                                                                                //年
            dateStr = yearName;
            try {
                // Same test for years, using January 1 of startDate's year plus one year.
                if (TimeUtil.isAfter(TimeUtil.moveDateYear(TimeUtil.parseDate(TimeUtil.getYear(startDate) + "-01-01"), 1), new Date())) {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_nor);
                    selectDateRight.setEnabled(false);
                } else {
                    selectDateRight.setImageResource(R.mipmap.common_date_right_pre);
                    selectDateRight.setEnabled(true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            syncData();
        }

        // The label is written at once, using the time zone left by an earlier reply; setData
        // writes it again after the new reply.
        if(careeId != null && timeZone != null && !timeZone.equals("")) {
            tvDate.setText(dateStr + ", "+ timeZone);
        } else {
            tvDate.setText(dateStr);
        }
    }

    private void setData(List<OffLineEcgInfo> ecgVoalueList){
        // Written again because onHttpResponse may have just set timeZone from this reply.
        if(careeId != null && timeZone != null && !timeZone.equals("")) {
            tvDate.setText(dateStr + ", "+ timeZone);
        } else {
            tvDate.setText(dateStr);
        }

        String time = TimeUtil.date2Str(startDate, "yyyy-MM-dd");
        OffLineEcgInfo offLineEcgInfoList = null;

        if (ecgVoalueList != null) {
            // Searches from the last record down and stops at the first whose date string contains
            // startDate's "yyyy-MM-dd". A null or empty list leaves nothing selected, and every
            // value then shows "-".
            for (int i = ecgVoalueList.size() - 1; i >= 0; i--) {
                offLineEcgInfoList = ecgVoalueList.get(i);
                if (offLineEcgInfoList.getOffLineEcgDate().contains(time)){
                    break;
                }
            }
        }
        if(offLineEcgInfoList != null) {
            int hrvData = offLineEcgInfoList.getOffLineHealthHrvIndex();
            // Maps an HRV of 60..100 onto a layout weight of 0..100. For example, 75 gives (75 -
            // 60) / 40 * 100 = 37.5. Values below 60 give 0 and values above 100 give 100.
            if(hrvData >=60 && hrvData <= 100) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llSummaryProgress.getLayoutParams();
                params.weight = ((hrvData * 1.0f - 60) / 40 * 100);
                llSummaryProgress.setLayoutParams(params);
            } else if (hrvData < 60){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llSummaryProgress.getLayoutParams();
                params.weight = 0;
                llSummaryProgress.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)llSummaryProgress.getLayoutParams();
                params.weight = 100;
                llSummaryProgress.setLayoutParams(params);
            }
            // The summary and the HRV row show the same HRV value.
            tvSummaryValue.setText(String.valueOf(hrvData));
            tvHRV.setText(String.valueOf(hrvData));
            tvFatigue.setText(String.valueOf(offLineEcgInfoList.getOffLineHealthFatigueIndex()));
            tvMental.setText(String.valueOf(offLineEcgInfoList.getOffLineHealthLoadIndex()));
            tvFitness.setText(String.valueOf(offLineEcgInfoList.getOffLineHealthBodyIndex()));
            tvCardiac.setText(String.valueOf(offLineEcgInfoList.getOffLineHealtHeartIndex()));
        } else {
            tvSummaryValue.setText("-");
            tvHRV.setText("-");
            tvFatigue.setText("-");
            tvMental.setText("-");
            tvFitness.setText("-");
            tvCardiac.setText("-");
        }
    }

    private void syncData(){
        // Uses startDate's timestamp with the time part removed, formatted into the URL together
        // with the user id and "ecg". The GiveeId query is added only for another person.
        String sepDate = String.valueOf(TimeUtil.getTimestampNoTime(startDate));
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(com.telveno.coco.util.HttpRequest.URL_HEALTH_DATA_GET_DAY, userId, "ecg", sepDate);
        if(careeId != null) {
            url += "?GiveeId="+careeId;
        }
        com.telveno.coco.util.HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_HEALTH_DAY, this);
        // The loading view is shown after the request is issued, and onHttpResponse hides it.
        showLoading();
    }
}
