/*
 * Lets the user create or edit one alarm and sends it to the server. onCreate reads the clock
 * setting and the carer id, then runs initView, initData and initEvent in that order. Clicks,
 * checkbox changes and the date screen's result all change the shared curentAlarmMode. The forward
 * button calls saveAndExit, which turns the wheel positions into a 12-hour "hh:mmAM/PM" string,
 * picks a date for one-off alarms and POSTs or PUTs the model. onHttpResponse then handles server
 * errors, or returns "ADD" or "EDIT" to the caller and finishes.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.TimeUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * update or add an alarm
 */
public class DeviceAlarmUpdateActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener,
        OnHttpResponseListener, CompoundButton.OnCheckedChangeListener {


    private static final String TAG = "DeviceAlarmUpdate";

    /**
     * Extra keys. INTENT_KEY carries "ADD" or an edit marker, and INTENT_VALUE carries the alarm
     * list whose first item is edited. RESULT_VALUE is both the result sent back to the caller and
     * the key read from the date screen's result.
     */
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    /**
     * Request code for the date picker; onActivityResult only handles results that carry it.
     */
    private static final int REQUEST_TO_ALARM_DATE = 0x01;


    private boolean editable = false;

    /**
     * "ADD" makes initData build a new model and saveAndExit POST it; any other value is treated
     * as an edit and sent with PUT.
     */
    private String todo;  // ADD EDIT

    /**
     * wv1 holds AM/PM, wv2 the hours and wv3 the minutes; their current positions index into the
     * lists below.
     */
    private WheelView wv1,  wv2,  wv3;

    /**
     * hours holds "00".."23" in 24-hour mode and "01".."12" otherwise, so a wheel index equals the
     * hour or the hour minus one. minutes is always "00".."59", with the index equal to the
     * minute.
     */
    private List<String> sections = new ArrayList<>(),  hours = new ArrayList<>(),  minutes = new ArrayList<>(); // time wheel data source

    private String selectedTimeSection = "AM",  selectedTimeHour = "01",  selectedTimeMinute = "00"; // time wheel selected Item

    private TextView tvDate; // alarm date

    private RadioButton rbDays,  rbNever; // radio buttom

    private LinearLayout llDate,  llDays; // date and days layouts

    private CheckBox cbSunday,  cbMonday,  cbTuesday,  cbWednesday,  cbThursday,  cbFriday,  cbSaturday; // days check box

    /**
     * Model shown and edited by this screen; saveAndExit sends it as the request body.
     */
    private AlarmModel curentAlarmMode; // current alarm mode

    /**
     * Set once in onCreate before initView, because the hour list, the AM/PM wheel visibility and
     * every time conversion depend on it.
     */
    private boolean _24HourFormat;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceAlarmUpdateActivity.class);
    }

    public static Intent createIntent(Context context, String Key) {
        Intent intent = new Intent(context, DeviceAlarmUpdateActivity.class).
                putExtra(INTENT_KEY, Key);
        return intent;
    }

    /**
     * Edit entry point: initData reads element 0 of alarms, so the list must hold at least one
     * alarm whenever Key is not "ADD".
     */
    public static Intent createIntent(Context context, String Key, ArrayList<AlarmModel> alarms) {
        Intent intent = new Intent(context, DeviceAlarmUpdateActivity.class).
                putExtra(INTENT_KEY, Key).
                putExtra(INTENT_VALUE, alarms);
        return intent;
    }

    /**
     * The carer id is stored under the key returned by getPageCareeId, the same key onCreate reads
     * it back with. When it is non-null, saveAndExit appends it as a GiveeId query parameter.
     */
    public static Intent createIntent(Context context, String Key, String careeId) {
        Intent intent = new Intent(context, DeviceAlarmUpdateActivity.class).
                putExtra(INTENT_KEY, Key).
                putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }

    public static Intent createIntent(Context context, String Key, ArrayList<AlarmModel> alarms, String careeId) {
        Intent intent = new Intent(context, DeviceAlarmUpdateActivity.class).
                putExtra(INTENT_KEY, Key).
                putExtra(INTENT_VALUE, alarms).
                putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarms_update);

        _24HourFormat = TimeUtil.is24HourFormat(this);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {

        // Wheel data is built before the wheels are bound; the AM/PM list always gets both
        // entries, even though that wheel is hidden in 24-hour mode.
        sections.add("AM");
        sections.add("PM");
        // hours run 0-23 in 24-hour format, 1-12 otherwise
        int start = _24HourFormat ? 0 : 1, end = _24HourFormat ? 23 : 12;
        for (int i = start; i <= end; i += 1)
            hours.add(String.format("%02d", i));
        for (int i = 0; i < 60; i++)
            minutes.add(String.format("%02d", i));
        // set wheelview style
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.TRANSPARENT;
        style.textColor = context.getResources().getColor(R.color.gray);
        style.selectedTextColor = context.getResources().getColor(R.color.blue);
        style.holoBorderColor = context.getResources().getColor(R.color.blue);
        style.textSize = 16;
        style.selectedTextSize = 19;

        // The three wheels share one style object and differ only in their data lists.
        wv1 = findViewById(R.id.wv_time1);
        wv1.setWheelAdapter(new ArrayWheelAdapter(this));
        wv1.setSkin(WheelView.Skin.Holo); // common skin：Common、Holo
        wv1.setWheelData(sections);
        wv1.setWheelSize(5); //item size: 3、5、7、9
        wv1.setStyle(style);

        wv2 = findViewById(R.id.wv_time2);
        wv2.setWheelAdapter(new ArrayWheelAdapter(this));
        wv2.setSkin(WheelView.Skin.Holo); // common skin：Common、Holo
        wv2.setWheelData(hours);
        wv2.setWheelSize(5); //item size: 3、5、7、9
        wv2.setStyle(style);

        wv3 = findViewById(R.id.wv_time3);
        wv3.setWheelAdapter(new ArrayWheelAdapter(this));
        wv3.setSkin(WheelView.Skin.Holo); // common skin：Common、Holo
        wv3.setWheelData(minutes);
        wv3.setWheelSize(5); //item size: 3、5、7、9
        wv3.setStyle(style);

        rbDays = findView(R.id.rb_days);
        rbNever = findView(R.id.rb_never);

        llDate = findView(R.id.ll_alarm_date);  //alarm date
        llDays = findView(R.id.ll_alarm_days);  // alarm days

        tvDate = findView(R.id.tv_alarm_date);  //shows selected date

        //checks for days
        cbSunday = findView(R.id.cb_day_sunday);
        cbMonday = findView(R.id.cb_day_monday);
        cbTuesday = findView(R.id.cb_day_tuesday);
        cbWednesday = findView(R.id.cb_day_wednesday);
        cbThursday = findView(R.id.cb_day_thursday);
        cbFriday = findView(R.id.cb_day_friday);
        cbSaturday = findView(R.id.cb_day_saturday);

        // In 24-hour mode the ll_title view is shown and the AM/PM wheel is hidden; in 12-hour
        // mode it is the reverse.
        findView(R.id.ll_title).setVisibility(_24HourFormat? View.VISIBLE: View.GONE);
        wv1.setVisibility(_24HourFormat? View.GONE: View.VISIBLE);
    }


    @Override
    public void initData() {
        //get the action to perform (add/edit)
        todo = getIntent().getStringExtra(INTENT_KEY);

        if (todo.equals("ADD")) {
            curentAlarmMode = new AlarmModel(); //new ALarm model
            // The default date is tomorrow, written as index 1 and index 2 of the date array
            // zero-padded, then index 0. For example, an array {Y, 3, 7} becomes "03/07/Y".
            int[] selectedDate = TimeUtil.getDateDetail(TimeUtil.moveDateDay(new Date(),1)); // tomorrow
            tvDate.setText(new StringBuilder().append(selectedDate[1] >= 10 ? selectedDate[1] : ("0" + selectedDate[1]))
                    .append("/").append(selectedDate[2] >= 10 ? selectedDate[2] : ("0" + selectedDate[2]))
                    .append("/").append(selectedDate[0]).toString());
            // New alarms start as repeating. selectDays runs while no box is checked yet, so
            // dayOfWeek becomes an array holding one empty string.
            curentAlarmMode.setRepeat(true);        //default
            selectDays();                            // default
        } else {
            // Edit mode takes the first alarm of the passed list; the cast relies on INTENT_VALUE
            // holding an ArrayList of AlarmModel.
            curentAlarmMode = ((ArrayList<AlarmModel>)getIntent().getSerializableExtra(INTENT_VALUE)).get(0);
            //get alarm date
            if (curentAlarmMode.getDate() != null && !curentAlarmMode.getDate().equals("")) {
                tvDate.setText(curentAlarmMode.getDate());
            }
            else {
                //no date set, default to tomorrow
                int[] selectedDate = TimeUtil.getDateDetail(TimeUtil.moveDateDay(new Date(),1));
                tvDate.setText(new StringBuilder().append(selectedDate[1] >= 10 ? selectedDate[1] : ("0" + selectedDate[1]))
                        .append("/").append(selectedDate[2] >= 10 ? selectedDate[2] : ("0" + selectedDate[2]))
                        .append("/").append(selectedDate[0]).toString());
            }
            //get alarm repeat status
            if (curentAlarmMode.getRepeat()) {
                rbDays.setChecked(true);
                rbNever.setChecked(false);
                llDays.setVisibility(View.VISIBLE);
                llDate.setVisibility(View.GONE);
            } else {
                rbDays.setChecked(false);
                rbNever.setChecked(true);
                llDays.setVisibility(View.GONE);
                llDate.setVisibility(View.GONE);
            }

            //get the alarm's selected days
            if (curentAlarmMode.getDayOfWeek() != null && curentAlarmMode.getDayOfWeek().length > 0) {
                // Day names are matched case-insensitively as substrings of the array's printed
                // form. For example, {"Monday","Friday"} prints as "[monday, friday]" and checks
                // Monday and Friday.
                String selectdays = Arrays.toString(curentAlarmMode.getDayOfWeek()).toLowerCase();
                if (selectdays.contains("sunday")) {
                    cbSunday.setChecked(true);
                }

                if (selectdays.contains("monday")) {
                    cbMonday.setChecked(true);
                }

                if (selectdays.contains("tuesday")) {
                    cbTuesday.setChecked(true);
                }

                if (selectdays.contains("wednesday")) {
                    cbWednesday.setChecked(true);
                }

                if (selectdays.contains("thursday")) {
                    cbThursday.setChecked(true);
                }

                if (selectdays.contains("friday")) {
                    cbFriday.setChecked(true);
                }

                if (selectdays.contains("saturday")) {
                    cbSaturday.setChecked(true);
                }
            }

            // get the alarm's selected time
            if (curentAlarmMode.getTime() != null && !curentAlarmMode.getTime().equals("")) {
                // Stored times look like "07:30PM"; after lowercasing, anything without "am" is
                // read as PM. The hh:mm part must split on ':' into two integers.
                String time = curentAlarmMode.getTime().toLowerCase();
                String default_time;
                String[] hour_minute;

                if (time.contains("am")) {
                    default_time = time.replace("am", "").trim();
                    // In 12-hour mode the hour list starts at "01". So "07:30am" selects wheel
                    // index 6 ("07") and minute index 30.
                    if (!_24HourFormat) {
                        wv1.setSelection(0);
                        hour_minute = default_time.split(":");
                        int hour = Integer.valueOf(hour_minute[0]) - 1;
                        int minute = Integer.valueOf(hour_minute[1]);
                        wv2.setSelection(hour);
                        wv3.setSelection(minute);
                    } else {
                        // In 24-hour mode, 12 AM is midnight and goes to index 0 ("00"); other AM
                        // hours use their own value as the index.
                        hour_minute = default_time.split(":");
                        int hour = Integer.valueOf(hour_minute[0]);
                        hour = hour == 12 ? 0 : hour;
                        int minute = Integer.valueOf(hour_minute[1]);
                        wv2.setSelection(hour);
                        wv3.setSelection(minute);
                    }

                } else {
                    default_time = time.replace("pm","");
                    if (!_24HourFormat) {
                        wv1.setSelection(1);
                        hour_minute = default_time.split(":");
                        int hour = Integer.valueOf(hour_minute[0]) - 1;
                        int minute = Integer.valueOf(hour_minute[1]);
                        wv2.setSelection(hour);
                        wv3.setSelection(minute);
                    } else {
                        // 12 PM stays 12 and other PM hours add 12, so "07:30pm" selects index 19
                        // ("19").
                        hour_minute = default_time.split(":");
                        int hour = Integer.valueOf(hour_minute[0]);
                        hour = hour == 12 ? 12 : hour + 12;
                        int minute = Integer.valueOf(hour_minute[1]);
                        wv2.setSelection(hour);
                        wv3.setSelection(minute);
                    }
                }

            }
        }
    }

    @Override
    public void initEvent() {
        rbDays.setOnClickListener(this);
        rbNever.setOnClickListener(this);
        llDate.setOnClickListener(this);

        // Listeners are attached only after initData. As a result, the checkbox states restored
        // there did not call selectDays, and the loaded dayOfWeek is kept as it was.
        cbSunday.setOnCheckedChangeListener(this);
        cbMonday.setOnCheckedChangeListener(this);
        cbTuesday.setOnCheckedChangeListener(this);
        cbWednesday.setOnCheckedChangeListener(this);
        cbThursday.setOnCheckedChangeListener(this);
        cbFriday.setOnCheckedChangeListener(this);
        cbSaturday.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Switching to repeating clears any one-off date and rebuilds dayOfWeek from the current
        // checkboxes.
        if (id == R.id.rb_days) {  //shows days selectable
            llDays.setVisibility(View.VISIBLE);
            llDate.setVisibility(View.GONE);
            curentAlarmMode.setRepeat(true);
            curentAlarmMode.setDate(null);
            selectDays();
        } else if (id == R.id.rb_never) {
            llDays.setVisibility(View.GONE);
            curentAlarmMode.setRepeat(false);
            curentAlarmMode.setDayOfWeek(null);
        } else if (id == R.id.ll_alarm_date) { //select alarm date
            // Opens the date picker seeded with the shown date; the chosen date comes back through
            // onActivityResult with REQUEST_TO_ALARM_DATE.
            intent = DeviceAlarmDateActivity.createIntent(context,
                    StringUtil.getTrimedString(tvDate));
            toActivity(intent, REQUEST_TO_ALARM_DATE, true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        RemindsModel remindsModel = new RemindsModel();
        int id = compoundButton.getId();
        // Any day checkbox change rebuilds the whole day array from all seven boxes. From
        // initEvent on, dayOfWeek therefore mirrors the checkboxes.
        if (id == R.id.cb_day_sunday || id == R.id.cb_day_monday || id == R.id.cb_day_tuesday
                || id == R.id.cb_day_wednesday || id == R.id.cb_day_thursday || id == R.id.cb_day_friday
                || id == R.id.cb_day_saturday) {
            selectDays();
        }
    }


    @Override
    public void onHttpResponse(int requestCode, String rawJSON, Exception error) {
        // Errors are checked first. A response whose parsing or field access throws shows a
        // failure toast, logs the request code and stops.
        hideLoading();
        try {
            JSONObject json = JSON.parseObject(rawJSON);
            Integer errorCode = json.getInteger("errorCode");
            String description = json.getString("description");
            // Error code 100000 is handled as a session error: the saved user is cleared, and a
            // dialog with request code 100000 opens the login screen and closes this one.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                AlertDialog dialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false,
                        new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int requestCode, boolean isPositive) {
                        if (requestCode == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                });
                dialog.show();
                return;
            } else if (errorCode != null & description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception ex) {
            hideLoading();
            ex.printStackTrace();
            showShortToast(R.string.request_failed);
            Log.e(TAG, "onHttpResponse pase JSON error. Request Code=>" + requestCode);
            return;
        }

        // On success the caller gets RESULT_OK with RESULT_VALUE "EDIT" or "ADD", matching the
        // request code chosen in saveAndExit.
        if (requestCode == HttpRequest.REQUEST_CODE_ALARM_PUT) { // alarm updated
            if (rawJSON == null) {
                showShortToast(R.string.request_failed);
            } else {
                intent = new Intent();
                intent.putExtra(RESULT_VALUE, "EDIT");
                setResult(RESULT_OK, intent);
                exitAnim = R.anim.left_push_out;
                finish();
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_ALARM_POST) { // alarm added
            if (rawJSON == null) {
                showShortToast(R.string.request_failed);
            } else {
                intent = new Intent();
                intent.putExtra(RESULT_VALUE, "ADD");
                setResult(RESULT_OK, intent);
                exitAnim = R.anim.left_push_out;
                finish();
            }
        }
    }

    @Override
    public void onReturnClick(View v) {
        // Closes without saving. No result is set, so the caller receives Android's default
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDragBottom(boolean bottom) {
    }

    @Override
    public void onForwardClick(View v) {
        // The forward button is the only path that saves the alarm.
        saveAndExit();
    }


    //result for select dates
    @Override
    public void onActivityResult(int requestCode,  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results count. The picker's extra is read under the literal "RESULT_VALUE"
        // and becomes both the shown text and the model's date.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TO_ALARM_DATE:
                    String date  = data.getExtras().getString("RESULT_VALUE");
                    tvDate.setText(date);
                    curentAlarmMode.setDate(date);
                    break;
            }
        }
    }



    /**
     * Converts the wheel positions into the model's time, and for one-off alarms a date, then
     * sends the request and leaves the rest to onHttpResponse. Every save marks the model active.
     */
    private void saveAndExit(){
        curentAlarmMode.setActive(true);
        String time = "", hour_minute = "";
        // nhour starts as the hour wheel's value: 0..23 in 24-hour mode, 1..12 otherwise.
        time += hours.get(wv2.getCurrentPosition());
        int nhour = Integer.parseInt(time);
        if (_24HourFormat) {
            // the stored time is always in 12-hour format
            int displayHour = nhour == 0 ? 12 : nhour;
            displayHour = displayHour > 12? displayHour - 12: displayHour;
            time = String.format("%02d", displayHour);
        }
        hour_minute = time + ":";
        // time now holds the minute string; it is parsed again further down as the calendar
        // minute.
        time =  minutes.get(wv3.getCurrentPosition());
        hour_minute += time;

        String section;
        // The section and a 24-hour nhour are derived per mode. In 24-hour mode, 19 is PM. In
        // 12-hour mode, 12 AM becomes 0, 12 PM stays 12 and 7 PM becomes 19. The result reads like
        // "07:30PM".
        if (_24HourFormat) {
            section = nhour < 12? "AM" : "PM";
        } else {
            section = sections.get(wv1.getCurrentPosition());
            nhour = nhour % 12;
            if (section.equals("PM")) {
                nhour += 12;
            }
        }
        hour_minute += section;
        curentAlarmMode.setTime(hour_minute);

        // One-off alarms get today's date if their time is still ahead today, otherwise
        // tomorrow's. At 20:00, an alarm at 19:30 gives a positive diff and tomorrow's date, while
        // 21:00 gives today's. This replaces any date chosen in the picker; repeating alarms keep
        // whatever date they hold.
        if (!curentAlarmMode.getRepeat()) {
            Calendar curTime = Calendar.getInstance();
            curTime.set(Calendar.HOUR_OF_DAY, nhour);
            curTime.set(Calendar.MINUTE, Integer.parseInt(time));
            long diff = System.currentTimeMillis() - curTime.getTimeInMillis();
            if (diff > 0) {
                // time already passed today, use tomorrow
                int[] selectedDate = TimeUtil.getDateDetail(TimeUtil.moveDateDay(new Date(),1));
                String date = new StringBuilder().append(selectedDate[1] >= 10 ? selectedDate[1] : ("0" + selectedDate[1]))
                        .append("/").append(selectedDate[2] >= 10 ? selectedDate[2] : ("0" + selectedDate[2]))
                        .append("/").append(selectedDate[0]).toString();
                curentAlarmMode.setDate(date);
            } else {
                int[] selectedDate = TimeUtil.getDateDetail(TimeUtil.moveDateDay(new Date(),0));
                String date = new StringBuilder().append(selectedDate[1] >= 10 ? selectedDate[1] : ("0" + selectedDate[1]))
                        .append("/").append(selectedDate[2] >= 10 ? selectedDate[2] : ("0" + selectedDate[2]))
                        .append("/").append(selectedDate[0]).toString();
                curentAlarmMode.setDate(date);
            }
        }

        // Both URLs are built from the current user id, and edits also use the model's id.
        // careeId, when present, is appended as GiveeId.
        String userId = ApplicationController.getInstance().getCurrentUserId();
        if (todo.equals("ADD")) {
            String url = String.format(HttpRequest.URL_ALARMS_POST, userId);
            if (careeId != null)
                url += "?GiveeId=" + careeId;
            HttpRequest.post(curentAlarmMode, url, HttpRequest.REQUEST_CODE_ALARM_POST, this);
        } else {
            String url = String.format(HttpRequest.URL_ALARMS_PUT, userId, curentAlarmMode.getId());
            if (careeId != null)
                url += "?GiveeId=" + careeId;
            HttpRequest.put(curentAlarmMode, url, HttpRequest.REQUEST_CODE_ALARM_PUT, this);
        }
        // The loading indicator is hidden again in onHttpResponse.
        showLoading();
    }

    /**
     * Builds the day list in Sunday-to-Saturday order, and split drops the trailing empty piece.
     * Monday and Friday give {"Monday","Friday"}, while no checked box gives {""}.
     */
    private void selectDays() {
        String days = "";
        if (cbSunday.isChecked()) {
            days += "Sunday,";
        }
        if (cbMonday.isChecked()) {
            days += "Monday,";
        }
        if (cbTuesday.isChecked()) {
            days += "Tuesday,";
        }
        if (cbWednesday.isChecked()) {
            days += "Wednesday,";
        }
        if (cbThursday.isChecked()) {
            days += "Thursday,";
        }
        if (cbFriday.isChecked()) {
            days += "Friday,";
        }
        if (cbSaturday.isChecked()) {
            days += "Saturday,";
        }
        curentAlarmMode.setDayOfWeek(days.split(","));
    }

}
