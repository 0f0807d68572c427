/*
 * Fills in the hooks of BaseMainTabActivity for this app: update check, add-device screen,
 * heart-rate URL, periodic refresh and alarm sync to the device. The main logic is in
 * syncDeviceClock. It converts each one-time alarm's 12-hour time to 24-hour and compares it with
 * the current time. Past alarms are marked inactive before the list goes to
 * SyncQiwoDataUtils.SyncClock.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;

import com.telveno.coco.R;
import com.telveno.coco.application.MyApplication;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.library.base.BaseSettingActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainTabActivity extends BaseMainTabActivity {
    private boolean isLocationInitialized = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainTabActivity.class);
    }

    /**
     * The Boolean is stored in the "ECT_CALL" extra.
     */
    public static Intent createIntent(Context context, Boolean bool) {
        return new Intent(context, MainTabActivity.class).putExtra("ECT_CALL", bool);
    }

    @Override
    protected void initAPKUpdate() {
        GetAPKUpdate();
    }

    @Override
    protected void initLocation() {
        isLocationInitialized = false;
    }

    @Override
    protected void startAddDeviceIntent(String deviceName) {
        toActivity(BaseSettingActivity.startActivity(context, deviceName, context.getResources().getString(R.string.label_add_device)));
    }

    @Override
    protected String makeHeartRateRequestURL() {
        // The current user id fills the single placeholder in the heart-rate URL.
        return String.format("https://healthapi.example/v1//users/%1$s/heart-rate", MyApplication.getInstance().getCurrentUserId());
    }

    @Override
    protected void syncDeviceClock(List<AlarmModel> alarmModelList) {
        List<AlarmModel> newList = new ArrayList<>();
        // A null list sends nothing to the device; otherwise the rebuilt list is synced, even when
        // it is empty.
        if (alarmModelList != null) {
            for (AlarmModel model : alarmModelList) {
                // Repeating alarms pass through unchanged; only one-time alarms are checked
                // against the clock.
                if (!model.getRepeat()) {
                    String date = model.getDate();
                    String time = model.getTime();
                    // Converts 12-hour "hh:mmPM" to 24-hour, e.g. "03:30PM" becomes "15:30" and
                    // "12:15PM" stays "12:15". AM times drop the suffix and the 12 o'clock hour
                    // becomes 00, so "12:15AM" becomes "00:15".
                    if (time.contains("PM")) {
                        String[] timeFormat = time.split("PM")[0].split(":");
                        String minute = timeFormat[1];
                        int hour = Integer.parseInt(timeFormat[0]) % 12 + 12;
                        time = String.format("%02d", hour) + ":" + minute;
                    } else {
                        String[] timeFormat = time.split("AM");
                        time = timeFormat[0];
                        if (model.getTime().contains("AM") && time.startsWith("12:")) {
                            time = "00" + time.substring(2);
                        }
                    }
                    try {
                        // Seconds are fixed at zero, so "15:30" becomes the alarm date followed by
                        // " 15:30:00" before TimeUtil.parseDate2 reads it.
                        String formatDate = date + " " + time + ":00";
                        LogUtil.getInstance().i("alarm format date: " + formatDate);
                        Date formatTime = TimeUtil.parseDate2(formatDate);
                        long distanceTime = formatTime.getTime() - System.currentTimeMillis();
                        // Past one-time alarms stay in the list but are marked inactive, so the
                        // device still receives them.
                        if (distanceTime > 0) { //当前时间早于闹钟时间
                            newList.add(model);
                        } else { //当前时间晚于闹钟时间，清除掉
                            model.setActive(false);
                            newList.add(model);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    newList.add(model);
                }
            }
            SyncQiwoDataUtils.SyncClock(newList);
        }
    }

    @Override
    protected void onTimerTaskRun() {
        // Each timer tick refreshes cares and then device settings.
        getCares();
        getDeviceSettings();
    }

    @Override
    protected void initializeOnHasMorePermissionSuccess(String[] permissions) {
    }
}
