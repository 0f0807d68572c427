/*
 * Turns the app's user profile, reminders, alarms and sync requests into command packets for a
 * connected wearable, and sends them through the KCTBluetoothManager singleton. Most methods
 * follow one pattern: they act only when getConnectState() returns 3, build a pack with a
 * BLEBluetoothManager factory only when getDeviceType() returns 1, and send it with
 * sendCommand_a2d only when the pack is not null. The history methods read a last-sync timestamp
 * from SharedPreferencesUtils, turn it into a day count with TimeUtil.getBetween, and request at
 * most seven days. All methods are static and share two static SimpleDateFormat instances. No call
 * order between methods is enforced here.
 */
package com.telveno.coco.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.command.BLEBluetoothManager;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.btmodel.UserInfoQiwo;
import com.telveno.coco.model.AlarmModel;
import com.telveno.coco.model.MedicationEntity;
import com.telveno.coco.model.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; the only shared state is the two static formatters below, which every
 * history method uses.
 */
public class SyncQiwoDataUtils {
    /**
     * Formats the start-time string handed to BLE_COMMAND_a2d_synData_pack, so hour 14, minute 5,
     * second 9 become "14-05-09" after the date part; SyncSleep, SyncHeart, SyncOxygen, SyncSteps
     * and SyncExercise all format through this one instance.
     */
    private static SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Passed to TimeUtil.getBetween by every history method, which divides the result by 60, 60
     * and 24 to get a whole-day count.
     */
    private static SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds a profile pack from the current user in ApplicationController plus the given step
     * goal, leaving out any field that did not parse to a usable value. Nothing is sent when the
     * connection state is not 3, when there is no current user, or when the device type is not 1.
     */
    public static void SyncUserInfoToBT1(Context context, int goal) {
        LogUtil.getInstance().i("SyncUserInfoToBT1");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            UserInfoQiwo userInfoQiWo = new UserInfoQiwo();
            UserModel userInfoModel = ApplicationController.getInstance().getCurrentUser();
            if (userInfoModel != null) {
                // The string is parsed as a double and cast, which truncates, so "172.9" becomes
                // 172.
                if (!TextUtils.isEmpty(userInfoModel.getHeight())) {
                    userInfoQiWo.setHeight((int) Double.parseDouble(userInfoModel.getHeight()));
                }

                if (!TextUtils.isEmpty(userInfoModel.getWeight())) {
                    // A weight that does not parse is logged and set to 0, and the weight > 0
                    // check below then leaves it out of the pack.
                    try {
                        userInfoQiWo.setWeight((int) Double.parseDouble(userInfoModel.getWeight()));
                    } catch (Exception e) {
                        LogUtil.getInstance().e(e.getMessage());
                        e.printStackTrace();
                        userInfoQiWo.setWeight(0);
                    }
                }

                // Only the exact string "Male" gives 1; any other non-empty gender gives 0, and an
                // empty gender leaves the bean's sex unchanged.
                if (!TextUtils.isEmpty(userInfoModel.getGender())) {
                    if (userInfoModel.getGender().equals("Male")) {
                        userInfoQiWo.setSex(1);
                    } else {
                        userInfoQiWo.setSex(0);
                    }
                }

                if (!TextUtils.isEmpty(userInfoModel.getBirthday())) {
                    // Birthdays are expected as day/month/year with slashes; a parse failure only
                    // prints the trace, so age keeps its previous value and is skipped if not
                    // positive.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        userInfoQiWo.setAge(TimeUtil.getAge(simpleDateFormat.parse(userInfoModel.getBirthday())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Goal is always set and, unlike the other fields, always put into the map below,
                // even when it is zero or negative.
                userInfoQiWo.setGoal(goal);

                byte[] setUserInfo = null;
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    HashMap<String, Object> params = new HashMap<>();
                    // Sex is put into the map only when getSex() is not -1, so an empty gender,
                    // which never calls setSex, is left out only if the bean's sex is still -1.
                    if (userInfoQiWo.getSex() != -1) {
                        params.put("sex", userInfoQiWo.getSex());
                    }
                    // Weight, height and age are each sent only when positive, so a failed or
                    // empty field is dropped from the pack rather than sent as zero.
                    if (userInfoQiWo.getWeight() > 0) {
                        params.put("weight", userInfoQiWo.getWeight());
                    }
                    if (userInfoQiWo.getHeight() > 0) {
                        params.put("height", userInfoQiWo.getHeight());
                    }
                    if (userInfoQiWo.getAge() > 0) {
                        params.put("age", userInfoQiWo.getAge());
                    }
                    params.put("goal", userInfoQiWo.getGoal());
                    // The pack is built only for device type 1; for any other type setUserInfo
                    // stays null and the guard below skips sending.
                    setUserInfo = BLEBluetoothManager.BLE_COMMAND_a2d_setInformation_pack(context, params);
                }

                if (setUserInfo != null)
                    KCTBluetoothManager.getInstance().sendCommand_a2d(setUserInfo);
            }
        }
    }

    /**
     * Sends every active alarm in one pack, converting 12-hour text times to 24-hour values.
     * Unlike most methods here it does not check the connection state first, and a null list
     * returns at once.
     */
    public static void SyncClock(List<AlarmModel> clock) {
        LogUtil.getInstance().i("SyncClock");
        if (clock == null) return;
        ArrayList<HashMap<String, Object>> alarmClockList = new ArrayList<>();
        for (int i = 0; i < clock.size(); i++) {
            AlarmModel cn = clock.get(i);
            // Inactive alarms are skipped entirely, so they are not sent with enable set to false;
            // a list of only inactive alarms still sends an empty alarmClockList for device type
            // 1.
            if (cn.getActive()) {
                HashMap<String, Object> params = new HashMap<>();
                String time = cn.getTime();
                // Lower-casing lets "PM" and "pm" match alike in the contains checks below.
                time = time.toLowerCase();
                // The hour is the text before the first colon: "7:30 pm" gives 7, then 19 because
                // of "pm"; "12:15 am" becomes 0; "12:05 pm" stays 12 because hour < 12 is false.
                int hour = Integer.parseInt(time.split(":")[0]);
                if (time.contains("pm") && hour < 12) {
                    hour += 12;
                } else if (time.contains("am") && hour == 12) {
                    hour = 0;
                }
                // The minute is the first two characters after the colon, so "7:30 pm" gives "30";
                // a time with fewer than two characters there throws from substring.
                int minute = Integer.parseInt(time.split(":")[1].substring(0, 2));

                // Builds a seven-character mask, Monday to Sunday, with "1" at each recognised
                // weekday name; unrecognised names set nothing. So {"monday","friday"} gives
                // "1000100". The else branches cannot run, because only active alarms reach this
                // point.
                StringBuilder repeat = new StringBuilder();
                // When getDayOfWeek() is null no mask is appended and the alarm is sent with an
                // empty repeat string.
                if (cn.getDayOfWeek() != null) {
                    repeat.append("0000000");
                    for (int j = 0; j < cn.getDayOfWeek().length; j++) {
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("monday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(0, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("tuesday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(1, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("wednesday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(2, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("thursday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(3, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("friday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(4, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("saturday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(5, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                        if (cn.getDayOfWeek()[j].toLowerCase().equals("sunday")) {
                            if (cn.getActive()) {
                                repeat.setCharAt(6, '1');
                            } else {
                                repeat = new StringBuilder("0");
                            }
                        }
                    }
                }

                // Enable is always true here because only active alarms reach this point.
                params.put("enable", true);
                params.put("hour", hour);//0-23
                params.put("minute", minute);//0-59
                params.put("repeat", repeat.toString());
                params.put("type", 1);
                alarmClockList.add(params);
            }
        }

        byte[] setAllAlarmClock_pack = null;
        // Only device type 1 gets a pack; for other types nothing is sent.
        if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
            setAllAlarmClock_pack = BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(alarmClockList);
        }

        if (setAllAlarmClock_pack != null)
            KCTBluetoothManager.getInstance().sendCommand_a2d(setAllAlarmClock_pack);
    }

    /**
     * Pushes medication reminders with medicineRemindPush instead of a packed sendCommand_a2d, and
     * does not check the connection state. A null list pushes an empty array; a non-empty list is
     * turned into one item per entry with a readable time, each reminder set at that time today.
     */
    @SuppressLint("SimpleDateFormat")
    public static void SyncMedicine(Context context, List<MedicationEntity> medicationList) {
        // A null list means cancel: an empty MedicineRemindItem array is pushed, and any exception
        // from the push is only printed.
        if (medicationList == null) {
            LogUtil.getInstance().i("cancel medication reminder");
            try {
                KCTBluetoothManager.getInstance().medicineRemindPush(
                        v -> LogUtil.getInstance().d("medicineRemindPush Void = " + v),
                        throwable -> LogUtil.getInstance().e("medicineRemindPush errro = " + throwable.getMessage()),
                        new MedicineRemindItem[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        LogUtil.getInstance().d("SyncMedicine medicationList = " + medicationList);

        // Catching Throwable means a bad entry, for example a dose that Double.valueOf cannot
        // read, stops the whole batch without reaching the caller, and nothing is pushed.
        try {
            List<MedicineRemindItem> medicineRemindItems = new ArrayList<>();
            for (int i = 0; i < medicationList.size(); i++) {
                MedicationEntity medicationEntity = medicationList.get(i);
                // Nickname, dose with one decimal, unit and route joined by spaces, so nickname
                // "Aspirin", dose 2, unit "mg", route "oral" give "Aspirin 2.0 mg oral".
                String medicationName = String.format("%s %.1f %s %s", medicationEntity.getNickname(), Double.valueOf(medicationEntity.getDoseValue()), medicationEntity.getDoseUnit(), medicationEntity.getRoute());
                String utcDate = medicationEntity.getLocalTime();

                // Entries whose local time is empty or shorter than five characters are skipped,
                // so they get no reminder.
                if (!TextUtils.isEmpty(utcDate) && utcDate.length() >= 5) {
                    // Reads fixed positions "HH?mm": "08:30" gives hour 8 and minute 30; the
                    // character at index 2 is not checked.
                    int hourOfDay = Integer.parseInt(utcDate.substring(0, 2));
                    int minute = Integer.parseInt(utcDate.substring(3, 5));

                    // Calendar.getInstance() starts at now, so the reminder keeps today's date
                    // with only hour, minute and second replaced.
                    Calendar instance = Calendar.getInstance();
                    instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    instance.set(Calendar.MINUTE, minute);
                    instance.set(Calendar.SECOND, 0);

                    Date timePoint = instance.getTime();
                    LogUtil.getInstance().d("timePoint = " + timePoint);
                    LogUtil.getInstance().d("medicationName = " + medicationName);

                    MedicineRemindItem medicineRemindItem = new MedicineRemindItem(medicationName, timePoint);
                    medicineRemindItems.add(medicineRemindItem);
                }
            }

            // A non-null list that yields no valid times pushes nothing, unlike the null case,
            // which pushes an empty array.
            if (medicineRemindItems.size() > 0) {
                // medicineRemindPush takes an array, so the collected list is copied into one of
                // the same size in order.
                MedicineRemindItem[] items = new MedicineRemindItem[medicineRemindItems.size()];

                for (int i = 0; i < medicineRemindItems.size(); i++) {
                    items[i] = medicineRemindItems.get(i);
                }

                KCTBluetoothManager.getInstance().medicineRemindPush(
                        v -> LogUtil.getInstance().d("medicineRemindPush Void = " + v),
                        throwable -> LogUtil.getInstance().e("medicineRemindPush errro = " + throwable.getMessage()),
                        items);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the sedentary reminder on or off with a fixed weekday window, interval and step
     * threshold; only isActive comes from the caller.
     */
    public static void SyncSitLong(Context context, boolean isActive) {
        LogUtil.getInstance().d("SyncSitLong：" + isActive);
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setSedentary = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enable", isActive);//按照间隔时间提醒
                params.put("start", 9);//久坐起始小时
                params.put("end", 21);//久坐结束小时
                params.put("time", 60);//检测的间隔时间（1-120）分钟
                params.put("threshold", 30);//检测的步数阈值,低于这个阈值，就会提醒
                //久坐的周期，从周一到周日
                //1111100表示周一到周五跑步检测，周六日不检测
                params.put("repeat", "1111100");
                // Only device type 1 gets a pack; otherwise setSedentary stays null and nothing is
                // sent.
                setSedentary = BLEBluetoothManager.BLE_COMMAND_a2d_setSedentary_pack(params);
            }
            if (setSedentary != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setSedentary);
        }
    }

    /**
     * Turns the drink reminder on or off with a fixed window from 9:00 to 21:00, a 30 interval and
     * a weekday repeat mask; only isActive varies.
     */
    public static void SyncWater(Context context, boolean isActive) {
        LogUtil.getInstance().d("SyncWater: " + isActive);
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setDrink = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enable", isActive);//按照间隔时间提醒
                params.put("startHour", 9);//起始小时
                params.put("startMin", 0);//起始分钟
                params.put("endHour", 21);//结束小时
                params.put("endMin", 0);//结束分钟
                //周的循环设置，从周一到周日
                //1111100表示周一到周五跑步检测，周六日不检测
                params.put("repeat", "1111100");
                params.put("interval", 30);//间隔时间
                setDrink = BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack(params);
            }

            if (setDrink != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setDrink);
        }
    }

    /**
     * Builds and sends exactly the same drink-reminder pack as SyncWater, with the same fixed
     * window, mask and interval, differing only in its log line.
     */
    public static void SyncType(Context context, boolean isActive) {
        LogUtil.getInstance().d("SyncType");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setDrink = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enable", isActive);//按照间隔时间提醒
                params.put("startHour", 9);//起始小时
                params.put("startMin", 0);//起始分钟
                params.put("endHour", 21);//结束小时
                params.put("endMin", 0);//结束分钟
                //周的循环设置，从周一到周日
                //1111100表示周一到周五跑步检测，周六日不检测
                params.put("repeat", "1111100");
                params.put("interval", 30);//间隔时间
                setDrink = BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack(params);
            }

            if (setDrink != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setDrink);
        }
    }

    /**
     * Forwards a notification's type code and text unchanged to the notification pack factory; no
     * checks are made on the type or on empty text here.
     */
    public static void SyncNotification(Context context, int messageType, String msgContent) {
        LogUtil.getInstance().d("SyncNotification: type = " + messageType);
        LogUtil.getInstance().d("SyncNotification: text = " + msgContent);
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] sendNotificationData = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                sendNotificationData = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(messageType, msgContent);
            }
            if (sendNotificationData != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(sendNotificationData);
        }
    }

    /**
     * Sets the do-not-disturb switch with a fixed window; only isActive comes from the caller, and
     * unlike most methods here nothing is logged.
     */
    public static void DNDSwitch(boolean isActive) {
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setDisturb = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enable", isActive);//开启
                params.put("startHour", 23);//起始小时
                params.put("startMin", 0);//起始分钟
                // The window starts at 23:00 and ends at 10:00, so it spans midnight: the end hour
                // is smaller than the start hour.
                params.put("endHour", 10);//结束小时
                params.put("endMin", 0);//结束分钟
                setDisturb = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(params);
            }
            if (setDisturb != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setDisturb);
        }
    }

    /**
     * Sends body-temperature monitoring settings covering the whole day, 0:00 to 23:59, at
     * interval 5, with on set from isActive; this factory takes separate arguments instead of a
     * map.
     */
    public static void SyncTemperatureSet(Context context, boolean isActive) {
        LogUtil.getInstance().d("SyncTemperatureSet");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setBodyTemperatureMonitoringConf_pack = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                boolean on = isActive;
                int startHour = 0;
                int startMin = 0;
                int endHour = 23;
                int endMin = 59;
                int interval = 5;
                setBodyTemperatureMonitoringConf_pack = BLEBluetoothManager.BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(on, startHour, startMin, endHour, endMin, interval);
            }
            if (setBodyTemperatureMonitoringConf_pack != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setBodyTemperatureMonitoringConf_pack);
        }
    }

    /**
     * Sends automatic heart-rate settings with the same whole-day window and interval as
     * SyncTemperatureSet, but as a map-based pack.
     */
    public static void SyncHeartSet(Context context, boolean isActive) {
        LogUtil.getInstance().d("SyncHeartSet");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setAutoHeartData = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enable", isActive);//开启
                params.put("startHour", 0);//起始小时
                params.put("startMin", 0);//起始分钟
                params.put("endHour", 23);//结束小时
                params.put("endMin", 59);//结束分钟
                params.put("interval", 5);//采样间隔时间
                setAutoHeartData = BLEBluetoothManager.BLE_COMMAND_a2d_setAutoHeartData_pack(params);
            }
            if (setAutoHeartData != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setAutoHeartData);
        }
    }

    /**
     * Passes the distance and temperature unit codes through unchanged; any checking of their
     * values happens inside the pack factory.
     */
    public static void SyncUnit(Context context, int distType, int tmpType) {
        LogUtil.getInstance().d("SyncUnit");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setUnitE = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                setUnitE = BLEBluetoothManager.BLE_COMMAND_a2d_setUnit_pack(distType, tmpType);
            }
            if (setUnitE != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setUnitE);
        }
    }

    /**
     * Requests stored history with data type code 1 for each day since the last sleep sync, capped
     * at seven, or only for yesterday when the last sync is today. Each day gets its own pack,
     * sent in order from oldest to newest.
     */
    public static void SyncSleep(Context context) {
        LogUtil.getInstance().i("SyncSleep");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] old = null;
            ApplicationController.getInstance().getSharedPreferencesUtils();
            // The stored value is read as milliseconds and passed straight to getBetween, unlike
            // SyncTemperature, which scales its value first.
            Long oldDate = SharedPreferencesUtils.readLong("sleep_sync_date");
            long timeStamp = System.currentTimeMillis();
            // A missing timestamp becomes 0, so the day count is taken from that value and
            // Math.min below still limits the requests to seven.
            if (oldDate == null) oldDate = 0L;
            long delta = TimeUtil.getBetween(simpleDateFormatDate, oldDate, timeStamp) / 60 / 60 / 24;
            LogUtil.getInstance().d("diff:" + delta);
            long days = 7;
            if (delta == 0L) {
                // last reading was taken today
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    Calendar instance = Calendar.getInstance();
                    // On the same day only yesterday is requested, through a calendar moved back
                    // one day from now.
                    instance.add(Calendar.DAY_OF_YEAR, -1);
                    old = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, simpleDateFormatTime.format(instance.getTime()));
                }
                KCTBluetoothManager.getInstance().sendCommand_a2d(old);
            } else {
                // With delta 3, index is 3 and i runs 2, 1, 0, so the offsets -1 - i request days
                // -3, -2 and -1; a delta of 10 is capped at 7 and asks for days -7 through -1; a
                // negative delta makes the loop run zero times.
                long index = Math.min(delta, days);
                for (long i = index - 1; i >= 0; i--) {
                    if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                        Calendar instance = Calendar.getInstance();
                        instance.add(Calendar.DAY_OF_YEAR, (int) (-1 - i));
                        old = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, simpleDateFormatTime.format(instance.getTime()));
                    }
                    KCTBluetoothManager.getInstance().sendCommand_a2d(old);
                }
            }
        }
    }

    /**
     * Requests heart-rate history with data type code 2 from the time stored under "heart_rate".
     * Unlike SyncSleep, its window ends at now instead of yesterday.
     */
    public static void SyncHeart(Context context) {
        LogUtil.getInstance().i("SyncHeart：" + context.getClass().getSimpleName());
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] bg = null;
            ApplicationController.getInstance().getSharedPreferencesUtils();
            Long bgDate = SharedPreferencesUtils.readLong("heart_rate");
            long timeStamp = System.currentTimeMillis();
            if (bgDate == null) bgDate = 0L;
            long delta = TimeUtil.getBetween(simpleDateFormatDate, bgDate, timeStamp) / 60 / 60 / 24;//according day
            LogUtil.getInstance().d("diff:" + delta);

            long days = 7;
            if (delta == 0L) {
                // last reading was taken today
                String fromTime = simpleDateFormatTime.format(new Date());
                LogUtil.getInstance().d("sync heart-rate from:" + fromTime);
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    bg = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, fromTime);
                }
                KCTBluetoothManager.getInstance().sendCommand_a2d(bg);
            } else {
                long index = Math.min(delta, days);
                Calendar instance = Calendar.getInstance();
                // Each pass takes a fresh Date from the calendar and moves it back i whole days
                // from timeStamp, so delta 3 requests now minus two days, now minus one day, then
                // now; the long i keeps the millisecond product in long arithmetic.
                for (long i = index - 1; i >= 0; i--) {
                    Date date = instance.getTime();
                    date.setTime(timeStamp - i * 24 * 60 * 60 * 1000);
                    String fromTime = simpleDateFormatTime.format(date);
                    LogUtil.getInstance().d("sync heart-rate from:" + fromTime);
                    if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                        bg = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, fromTime);
                    }
                    KCTBluetoothManager.getInstance().sendCommand_a2d(bg);
                }
            }
        }
    }

    /**
     * Requests blood-oxygen data, the only method here that also handles device type 2, which uses
     * a separate pack with no time argument.
     */
    public static void SyncOxygen(Context context) {
        LogUtil.getInstance().i("SyncOxygen");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] oxygen = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                oxygen = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(7, simpleDateFormatTime.format(new Date()));
            } else if (KCTBluetoothManager.getInstance().getDeviceType() == 2) {
                oxygen = BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKOxyen_pack();
            }
            if (oxygen != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(oxygen);
        }
    }

    /**
     * Requests body-temperature history for each day since the last stored reading, capped at
     * seven, through a factory that takes a Calendar instead of a formatted string.
     */
    public static void SyncTemperature(Context context) {
        LogUtil.getInstance().i("SyncTemperature");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] temperature = null;
            ApplicationController.getInstance().getSharedPreferencesUtils();
            Long temperatureDate = SharedPreferencesUtils.readLong("body_temperature");
            long timeStamp = System.currentTimeMillis();
            // stored in seconds
            if (temperatureDate == null) temperatureDate = 0L;
            else temperatureDate = temperatureDate * 1000;
            long delta = TimeUtil.getBetween(simpleDateFormatDate, temperatureDate, timeStamp) / 60 / 60 / 24;
            LogUtil.getInstance().d("diff:" + delta);
            long days = 7;
            if (delta == 0L) {
                // last reading was taken today
                temperature = BLEBluetoothManager.BLE_COMMAND_a2d_synBodyTemperature_pack();
                KCTBluetoothManager.getInstance().sendCommand_a2d(temperature);
            } else {
                long index = Math.min(delta, days);
                for (long i = index - 1; i >= 0; i--) {
                    if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                        Calendar instance = Calendar.getInstance();
                        // The offsets are 0 - i, so with delta 3 the requests cover day -2, day -1
                        // and today, ending on today like SyncHeart rather than yesterday like
                        // SyncSleep.
                        instance.add(Calendar.DAY_OF_YEAR, (int) (0 - i));
                        temperature = BLEBluetoothManager.BLE_COMMAND_a2d_synBodyTemperature_pack(instance);
                    }
                    if (temperature != null)
                        KCTBluetoothManager.getInstance().sendCommand_a2d(temperature);
                }
            }
        }
    }

    /**
     * Requests step history with data type code 3, using the same day-window logic as SyncHeart
     * but reading "step_sync_date".
     */
    public static void SyncSteps(Context context) {
        LogUtil.getInstance().i("SyncSteps");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] run = null;
            // This method reads the preference directly, without first calling
            // getSharedPreferencesUtils as the other history methods do.
            Long runData = SharedPreferencesUtils.readLong("step_sync_date");
            long timeStamp = System.currentTimeMillis();
            if (runData == null) runData = 0L;
            long delta = TimeUtil.getBetween(simpleDateFormatDate, runData, timeStamp) / 60 / 60 / 24;
            LogUtil.getInstance().d("diff:" + delta);

            long days = 7;
            if (delta == 0L) {
                // last reading was taken today
                String from = simpleDateFormatTime.format(new Date());
                LogUtil.getInstance().d("sync run from:" + from);
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    // The pack formats a fresh Date again instead of reusing from, so its time can
                    // differ from the logged one by the time that passes between the two calls.
                    run = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(3, simpleDateFormatTime.format(new Date()));
                    LogUtil.getInstance().d("run_pack = " + Arrays.toString(run));
                }
                KCTBluetoothManager.getInstance().sendCommand_a2d(run);
            } else {
                long index = Math.min(delta, days);
                Calendar instance = Calendar.getInstance();
                for (long i = index - 1; i >= 0; i--) {
                    Date date = instance.getTime();
                    // Moves back i days from timeStamp, so the last request in the loop, i = 0,
                    // starts at now.
                    date.setTime(timeStamp - i * 24 * 60 * 60 * 1000);
                    String from = simpleDateFormatTime.format(date);
                    LogUtil.getInstance().d("sync run from:" + from);
                    if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                        run = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(3, from);
                    }
                    KCTBluetoothManager.getInstance().sendCommand_a2d(run);
                }
            }
        }
    }

    /**
     * Sends a profile pack with sex, weight, height and age, falling back to fixed values; unlike
     * SyncUserInfoToBT1 it sends no goal and always includes all four fields.
     */
    public static void SyncUserInfo(Context context, UserModel userModel) {
        LogUtil.getInstance().d("SyncUserInfo userModel = " + userModel);
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] setUserInfo = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                HashMap<String, Object> params = new HashMap<>();
                // With no user model the pack uses fixed values: sex 1, weight 60, height 170, age
                // 18.
                if (userModel == null) {
                    params.put("sex", 1);
                    params.put("weight", 60);
                    params.put("height", 170);
                    params.put("age", 18);
                } else {
                    int sex, age;
                    int minWeightLimit = 30;
                    int maxWeightLimit = 200;
                    int minHeightLimit = 120;
                    int maxHeightLimit = 250;
                    sex = "Male".equals(userModel.getGender()) ? 1 : 0;
                    // An empty height or weight starts at 250 or 200, the top of its range, so a
                    // missing value is sent as the upper limit.
                    int height = 250;
                    if (!TextUtils.isEmpty(userModel.getHeight())) {
                        height = (int) Double.parseDouble(userModel.getHeight());
                    }
                    int weight = 200;
                    if (!TextUtils.isEmpty(userModel.getWeight())) {
                        weight = (int) Double.parseDouble(userModel.getWeight());
                    }
                    String birthday = userModel.getBirthday();
                    age = 18;
                    if (!TextUtils.isEmpty(birthday)) {
                        // The year is the last four characters of the birthday string, and age is
                        // the current year minus it, ignoring month and day, so before the
                        // birthday in a given year the age is one too high.
                        int birthdayY = Integer.parseInt(birthday.substring(birthday.length() - 4));
                        Calendar instance = Calendar.getInstance();
                        int yearNow = instance.get(Calendar.YEAR);
                        age = yearNow - birthdayY;
                    }

                    LogUtil.getInstance().d("sex = " + sex + " , age = " + age + " , weight = " + weight + " , height = " + height);

                    int weight2 = weight;
                    int height2 = height;

                    // Clamps weight to 30..200 and height to 120..250, so weight 25 is sent as 30
                    // and height 300 as 250; sex and age are not clamped.
                    weight2 = Math.max(minWeightLimit, Math.min(maxWeightLimit, weight2));
                    height2 = Math.max(minHeightLimit, Math.min(maxHeightLimit, height2));

                    params.put("sex", sex);
                    params.put("weight", weight2);
                    params.put("height", height2);
                    params.put("age", age);
                }
                setUserInfo = BLEBluetoothManager.BLE_COMMAND_a2d_setInformation_pack(context, params);
            }
            if (setUserInfo != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(setUserInfo);
        }
    }

    /**
     * Requests exercise history with data type code 4 in one pack whose start time is the number
     * of whole days since the last sync, capped at seven, before now.
     */
    public static void SyncExercise(Context context) {
        LogUtil.getInstance().i("SyncExercise");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] run = null;
            ApplicationController.getInstance().getSharedPreferencesUtils();
            Long runDate = SharedPreferencesUtils.readLong("exe_sync_date");
            long timeStamp = System.currentTimeMillis();
            if (runDate == null) runDate = 0L;
            long delta = TimeUtil.getBetween(simpleDateFormatDate, runDate, timeStamp) / 60 / 60 / 24;
            LogUtil.getInstance().d("diff:" + delta);
            long days = 7;
            // Unlike the other history methods there is no loop: delta 3 gives a single request
            // starting three days before now, and delta 0 gives index 0, starting at now.
            long index = Math.min(delta, days);
            {
                Calendar instance = Calendar.getInstance();
                Date date = instance.getTime();
                // index is a long, so index * 24 * 60 * 60 * 1000 is computed in long arithmetic.
                date.setTime(timeStamp - index * 24 * 60 * 60 * 1000);
                String from = simpleDateFormatTime.format(date);
                LogUtil.getInstance().d("sync exercise from:" + from);
                if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                    run = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(4, from);
                }
                if (run != null)
                    KCTBluetoothManager.getInstance().sendCommand_a2d(run);
            }
        }
    }

    /**
     * Sends the firmware data request pack for device type 1; the reply is handled elsewhere by
     * the Bluetooth manager.
     */
    public static void SyncFirmware(Context context) {
        LogUtil.getInstance().i("SyncFirmware");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] firmware = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                firmware = BLEBluetoothManager.BLE_COMMAND_a2d_getFirmwareData_pack();
            }
            if (firmware != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(firmware);
        }
    }

    /**
     * Sends the battery status request pack for device type 1.
     */
    public static void SyncBattery(Context context) {
        LogUtil.getInstance().i("SyncBattery");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            //get Battery
            byte[] getBatteryStatus_pack = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                getBatteryStatus_pack = BLEBluetoothManager.BLE_COMMAND_a2d_getBatteryStatus_pack();
            }
            if (getBatteryStatus_pack != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(getBatteryStatus_pack);
        }
    }

    /**
     * Sends the no-argument time pack; SyncClockFormat sends the overload that also carries the
     * 12-hour flag.
     */
    public static void SyncClockTime(Context context) {
        LogUtil.getInstance().d("SyncClockTime");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] time_pack = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                time_pack = BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack();
            }
            if (time_pack != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(time_pack);
        }
    }

    /**
     * Sends the language mode from BLEBluetoothManager.getLanguageMode together with the phone's
     * clock format.
     */
    public static void SyncLanguage(Context context) {
        LogUtil.getInstance().d("SyncLanguage");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] pack = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                // The second argument is the negation of is24HourFormat, so it is true when the
                // phone uses a 12-hour clock.
                pack = BLEBluetoothManager.BLE_COMMAND_a2d_setSystemData_pack(BLEBluetoothManager.getLanguageMode(), !DateFormat.is24HourFormat(context));
            }
            if (pack != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(pack);
        }
    }

    /**
     * Sends the time pack with a flag that is true when the phone's clock is set to 12-hour
     * format.
     */
    public static void SyncClockFormat(Context context) {
        LogUtil.getInstance().d("SyncClockFormat");
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] time_pack = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                time_pack = BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(!DateFormat.is24HourFormat(context));
            }
            if (time_pack != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(time_pack);
        }
    }

    /**
     * Sends the SOS text as an additional-text pack with type code 2; no checks on empty or null
     * text are made here.
     */
    public static void SyncSOSText(String sosText) {
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] emergencyInfo = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                emergencyInfo = BLEBluetoothManager.BLE_COMMAND_a2d_setAdditionalText_pack(2, sosText);
            }
            if (emergencyInfo != null)
                KCTBluetoothManager.getInstance().sendCommand_a2d(emergencyInfo);
        }
    }

    /**
     * Requests real-time data with code 3 for device type 1, with no stored date or day window
     * involved.
     */
    public static void SyncRealSteps() {
        if (KCTBluetoothManager.getInstance().getConnectState() == 3) {
            byte[] pack = null;
            LogUtil.getInstance().d("sync real steps");
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                pack = BLEBluetoothManager.BLE_COMMAND_a2d_synRealData_pack(3);
            }

            if (pack != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(pack);
            }
        }
    }

}
