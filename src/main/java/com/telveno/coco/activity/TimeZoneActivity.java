/*
 * Lets the user pick a time zone from a fixed list of regional entries and applies the choice to
 * the process and the device. Each entry is tied to an IANA zone ID. initTimezone fills
 * timeZoneList and pre-checks any entry whose ID equals the current default zone. initData wraps
 * that list in a RecyclerView adapter that colours checked rows; on tap, it checks only the tapped
 * row and passes its zone to setCurrentTimeZone. The Next button opens either the main tab screen
 * or the login screen, chosen once from the session ID when the screen starts.
 */
package com.telveno.coco.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.Button;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.TimezoneBean;
import com.telveno.coco.util.LogUtil;
import com.telveno.library.base.BaseActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneActivity extends BaseActivity {


    private RecyclerView mListView;

    private AlarmManager mAlarmManager;

    private Button btNext;

    /**
     * Backing list of the adapter, filled once in initTimezone. Afterwards only the checked flags
     * change, so positions stay stable for the click handlers that capture them.
     */
    private List<TimezoneBean> timeZoneList = new ArrayList<TimezoneBean>();
    /**
     * Zone of the most recent tap, resolved from the tapped entry's ID.
     */
    private TimeZone mTimeZone;
    /**
     * Entry of the most recent tap. initTimezone also reuses it as a scratch variable while
     * building the list, so before any tap it holds the last entry built.
     */
    private TimezoneBean timezoneBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        // bindView must run before initData, since initData configures mListView and would
        // otherwise find it null.
        bindView();
        initData();
        initView();
        initEvent();

        // Only logs the default zone and its formatted offset; it changes no state.
        getCurrentTimeZone();
    }

    private void bindView() {
        btNext = findView(R.id.bt_next);
        mListView = findView(R.id.lv_wifi);
    }

    private void getCurrentTimeZone() {
        TimeZone timezone1 = TimeZone.getDefault();
        LogUtil.getInstance().d("timezone1 = " + timezone1.toString());
        // getRawOffset excludes daylight saving, so New York logs -18000000 all year; the
        // formatted string is used only for the debug log here.
        createGmtOffsetString(true, true, timezone1.getRawOffset());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether gained or lost, so the immersive flags are
        // re-applied after dialogs or other windows take focus. With IMMERSIVE_STICKY, a swipe
        // shows the bars only briefly.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                         | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                         | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void setCurrentTimeZone(TimeZone timezone) {
        // setDefault changes the zone only for this process's JVM. It runs before the system call,
        // so it takes effect even if the AlarmManager call below throws.
        TimeZone.setDefault(timezone);
        try {
            // Changes the device-wide zone; any exception, such as a missing permission, is
            // printed and otherwise ignored.
            mAlarmManager.setTimeZone(timezone.getID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read after setDefault, so this is the zone just passed in.
        TimeZone timezone2 = TimeZone.getDefault();

        Calendar calendar = Calendar.getInstance();
        // Setting the calendar's zone changes its field values but not getTimeInMillis, so the
        // value written below is the current instant.
        calendar.setTimeZone(timezone);

        LogUtil.getInstance().d("calendar = " + calendar.getTime());

        // Writes that same instant to the wall clock, so the zone change does not move the clock.
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());

        LogUtil.getInstance().d("timezone2 = " + timezone2.toString());
        createGmtOffsetString(true, true, timezone2.getRawOffset());
    }

    @Override
    public void initData() {
        initTimezone();

        // Fetched before any tap can reach setCurrentTimeZone, which depends on it.
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        // Colours are read once and captured by the adapter. Checked rows get a blue background
        // with white area text; other rows get white with black text. The GMT label's colour is
        // never changed.
        final int selectColor = getResources().getColor(R.color.blue);
        final int normalColor = getResources().getColor(R.color.white);
        final int textColor = getResources().getColor(R.color.black);


        CommonAdapter adapter = new CommonAdapter<TimezoneBean>(this, R.layout.item_timezone, timeZoneList) {
            @Override
            protected void convert(ViewHolder holder, final TimezoneBean bean, final int position) {
                holder.setText(R.id.tv_item_timezone, bean.getTimezoneArea());
                holder.setText(R.id.tv_item_timezone_gmt, bean.getTimezoneGmt());
                if (bean.isChecked()) {
                    holder.getConvertView().setBackgroundColor(selectColor);
                    holder.setTextColor(R.id.tv_item_timezone, normalColor);
                } else {
                    holder.getConvertView().setBackgroundColor(normalColor);
                    holder.setTextColor(R.id.tv_item_timezone, textColor);
                }
                // A new listener is attached on every bind. position and bean are captured at bind
                // time and stay matched because the list order never changes.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecks every other row, so exactly one row is checked after a tap,
                        // even when initTimezone pre-checked several rows sharing one zone ID.
                        for (int i = 0; i < timeZoneList.size(); i++) {
                            if (position == i) {
                                timeZoneList.get(i).setChecked(true);
                            } else {
                                timeZoneList.get(i).setChecked(false);
                            }
                        }
                        // Rebinds all rows so their colours follow the new checked flags.
                        notifyDataSetChanged();
                        timezoneBean = bean;
                        mTimeZone = TimeZone.getTimeZone(timezoneBean.getTimezoneId());
                        // The zone is applied immediately on tap, with no confirmation step.
                        setCurrentTimeZone(mTimeZone);
                    }
                });
            }
        };

        // Outline clipping exists only from API 21; older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The corner radius is 20 pixels, not density-independent units.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20.0f);
                }
            });
            mListView.setClipToOutline(true);
        }
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(adapter);
    }

    private void initTimezone() {
        // The default zone's ID is compared by plain string equality, so a default set to an alias
        // of a listed zone pre-checks nothing.
        TimeZone timeZone = TimeZone.getDefault();
        String timezone = timeZone.getID();

        // Each block builds one row from an area label, a GMT label and the zone ID applied on
        // tap. Labels and IDs are set independently, so several rows share an ID. For example,
        // with a default of America/New_York, the first, second and fourth rows all start checked.
        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area1));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt1));
        timezoneBean.setTimezoneId("America/New_York");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area1));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt2));
        timezoneBean.setTimezoneId("America/New_York");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area2));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt3));
        timezoneBean.setTimezoneId("America/Chicago");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area2));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt4));
        timezoneBean.setTimezoneId("America/New_York");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area3));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt5));
        timezoneBean.setTimezoneId("America/Phoenix");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area3));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt6));
        timezoneBean.setTimezoneId("America/Chicago");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area4));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt5));
        timezoneBean.setTimezoneId("America/Phoenix");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area5));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt7));
        timezoneBean.setTimezoneId("America/Los_Angeles");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area5));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt8));
        timezoneBean.setTimezoneId("America/Phoenix");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area6));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt9));
        timezoneBean.setTimezoneId("America/Anchorage");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area6));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt10));
        timezoneBean.setTimezoneId("America/Los_Angeles");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area7));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt11));
        timezoneBean.setTimezoneId("Pacific/Honolulu");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area7));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt12));
        timezoneBean.setTimezoneId("America/Anchorage");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area8));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt11));
        timezoneBean.setTimezoneId("Pacific/Honolulu");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);

        timezoneBean = new TimezoneBean();
        timezoneBean.setTimezoneArea(getString(R.string.timezone_area9));
        timezoneBean.setTimezoneGmt(getString(R.string.timezone_gmt13));
        timezoneBean.setTimezoneId("Asia/Shanghai");
        if (timezone.equals(timezoneBean.getTimezoneId())) {
            timezoneBean.setChecked(true);
        }
        timeZoneList.add(timezoneBean);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
        // The destination is fixed once, when the screen starts: a non-null session ID leads to
        // the main tab screen, otherwise to login. A later session change does not alter it.
        // intent and context are inherited from BaseActivity.
        if (ApplicationController.getInstance().getSessionId() != null) {
            intent = ApplicationController.getInstance().createMainTabIntent(context);
        } else {
            intent = LoginActivity.createIntent(context);
        }
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }


    /**
     * Formats a raw offset as "GMT+hh:mm" and logs it.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSeparator, int offsetMillis) {
        // The result depends only on the arguments. The two flags choose the GMT prefix and the
        // colon, so (false, false, 19800000) gives 330 minutes, 5 hours and 30, producing +0530.
        LogUtil.getInstance().d("offsetMillis = " + offsetMillis);

        // Integer division drops leftover seconds and truncates toward zero. The sign is taken
        // before the minutes are made positive: -12600000 gives -210, then sign '-', 210 minutes,
        // hours 3, minutes 30, producing GMT-03:30.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        // Capacity 9 fits the full form with prefix and colon.
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);

        LogUtil.getInstance().d("createGmtOffsetString = " + builder.toString());
        return builder.toString();
    }

    private static void appendNumber(StringBuilder builder, int count, int value) {
        // Left-pads with zeros up to count digits but never truncates: value 5 with count 2 gives
        // 05, while 123 stays 123. Callers here pass only non-negative values.
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }
}
