package com.melrenia.zhbraceletsdk.service;

import com.melrenia.zhbraceletsdk.bean.AlarmInfo;
import com.melrenia.zhbraceletsdk.bean.WeatherInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @文件名: CommandFactory
 * @功能描述: 手环指令
 */
public class CommandFactory {
    /**
     * Every frame, to the band and back, is HEAD, command, payload length, payload, checksum; the
     * checksum is the low byte of the sum of all bytes before it. The band answers a command with
     * a frame of the same command id (an empty payload is a plain acknowledgement) and sends the
     * REPORT_ frames on its own.
     */
    static final int HEAD = 0xAB;

    static final int CMD_DEVICE_INFO = 0x01;
    static final int CMD_SYNC_TIME = 0x02;
    static final int CMD_USER_INFO = 0x03;
    static final int CMD_UNIT = 0x04;
    static final int CMD_TIME_FORMAT = 0x05;
    static final int CMD_NOT_DISTURB = 0x06;
    static final int CMD_SPORT_TARGET = 0x07;
    static final int CMD_RESTORE_FACTORY = 0x08;
    static final int CMD_FIND_DEVICE = 0x09;
    static final int CMD_LANGUAGE = 0x0A;
    static final int CMD_MEASURE_INFO = 0x0B;
    static final int CMD_USER_CALIBRATION = 0x0C;
    static final int CMD_WEATHER = 0x0D;
    static final int CMD_TAI_WAN = 0x0E;
    static final int CMD_ZHUAN_WAN = 0x0F;
    static final int CMD_PO_HEART = 0x10;
    static final int CMD_SIT_REMINDER = 0x11;
    static final int CMD_DRINK_REMINDER = 0x12;
    static final int CMD_MEDICAL_REMINDER = 0x13;
    static final int CMD_MEETING_REMINDER = 0x14;
    static final int CMD_ALARMS = 0x15;
    static final int CMD_MEASUREMENT = 0x16;

    static final int REPORT_HEART = 0x20;
    static final int REPORT_PPG = 0x21;
    static final int REPORT_MOTION = 0x22;
    static final int REPORT_FIND_PHONE = 0x30;
    static final int REPORT_PHOTO = 0x31;
    static final int REPORT_SOS = 0x32;

    public static byte[] getDeviceInfo() {
        return frame(CMD_DEVICE_INFO);
    }

    /**
     * The phone's local time: year since 2000, month 1..12, day, hour, minute, second.
     */
    public static byte[] syncTime() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the band takes the time in the phone's
        // default time zone.
        return frame(CMD_SYNC_TIME, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND));
    }

    public static byte[] setUserInfo(int sex, int age, int height, int weight) {
        return frame(CMD_USER_INFO, sex, age, height, weight);
    }

    public static byte[] setUnit(int unit) {
        return frame(CMD_UNIT, unit);
    }

    public static byte[] setTimeFormat(int timeFormat) {
        return frame(CMD_TIME_FORMAT, timeFormat);
    }

    public static byte[] setNotDisturb(int notDisturb) {
        return frame(CMD_NOT_DISTURB, notDisturb);
    }

    /**
     * Three bytes, high byte first, so up to 16777215 steps; e.g. 10000 is 00 27 10.
     */
    public static byte[] setSportTarget(int target) {
        // frame cuts each shifted value to its low byte, giving the three bytes high to low; bits
        // above 24 are dropped.
        return frame(CMD_SPORT_TARGET, target >> 16, target >> 8, target);
    }

    public static byte[] restoreFactory() {
        return frame(CMD_RESTORE_FACTORY);
    }

    public static byte[] findDevice() {
        return frame(CMD_FIND_DEVICE);
    }

    public static byte[] setLanguage(int language) {
        return frame(CMD_LANGUAGE, language);
    }

    public static byte[] setMeasureInfo(int hr, int sbp, int dbp) {
        return frame(CMD_MEASURE_INFO, hr, sbp, dbp);
    }

    /**
     * pressure is systolic then diastolic, as SettingsStore.getCalibrationPressure gives it.
     */
    public static byte[] setUserCalibration(int heart, int[] pressure) {
        // pressure needs at least two elements, or this throws ArrayIndexOutOfBoundsException.
        return frame(CMD_USER_CALIBRATION, heart, pressure[0], pressure[1]);
    }

    /**
     * Count, then type, minimum and maximum per day; temperatures go as signed bytes.
     */
    public static byte[] setWeather(List<WeatherInfo> weatherInfoList) {
        List<Integer> payload = new ArrayList<>();
        // The count comes first so the band knows how many three-byte entries follow.
        payload.add(weatherInfoList.size());
        for (WeatherInfo weatherInfo : weatherInfoList) {
            payload.add(weatherInfo.getWeatherType());
            payload.add(weatherInfo.getWeatherMinTemp());
            payload.add(weatherInfo.getWeatherMaxTemp());
        }
        return frame(CMD_WEATHER, toArray(payload));
    }

    public static byte[] setTaiWan(int taiWan) {
        return frame(CMD_TAI_WAN, taiWan);
    }

    public static byte[] setZhuanWan(int zhuanWan) {
        return frame(CMD_ZHUAN_WAN, zhuanWan);
    }

    public static byte[] setPoHeart(int poHeart) {
        return frame(CMD_PO_HEART, poHeart);
    }

    public static byte[] setSitReminder(int startHour, int startMin, int endHour, int endMin, int period, boolean enable) {
        return frame(CMD_SIT_REMINDER, startHour, startMin, endHour, endMin, period, enable ? 1 : 0);
    }

    public static byte[] setDrinkReminder(int startHour, int startMin, int endHour, int endMin, int period, boolean enable) {
        return frame(CMD_DRINK_REMINDER, startHour, startMin, endHour, endMin, period, enable ? 1 : 0);
    }

    public static byte[] setMedicalReminder(int startHour, int startMin, int endHour, int endMin, int period, boolean enable) {
        return frame(CMD_MEDICAL_REMINDER, startHour, startMin, endHour, endMin, period, enable ? 1 : 0);
    }

    /**
     * The year goes as years since 2000, like syncTime.
     */
    public static byte[] setMeetingReminder(int year, int month, int day, int hour, int min, boolean enable) {
        // The month goes as given, while syncTime adds 1 to Calendar.MONTH, so a caller holding a
        // Calendar month must add 1 itself.
        return frame(CMD_MEETING_REMINDER, year - 2000, month, day, hour, min, enable ? 1 : 0);
    }

    /**
     * Count, then hour, minute, repeat mask and enable per alarm.
     */
    public static byte[] setAlarms(ArrayList<AlarmInfo> alarmList) {
        List<Integer> payload = new ArrayList<>();
        payload.add(alarmList.size());
        for (AlarmInfo alarmInfo : alarmList) {
            payload.add(alarmInfo.getAlarmHour());
            payload.add(alarmInfo.getAlarmMinute());
            // Only the low byte of the mask reaches the band, so the repeat days must fit in 8
            // bits.
            payload.add((int) alarmInfo.getAlarmCheck());
            payload.add(alarmInfo.getAlarmEnable() ? 1 : 0);
        }
        return frame(CMD_ALARMS, toArray(payload));
    }

    public static byte[] openMeasurement() {
        // Same command id for open and close; the single payload byte 1 opens and 0 closes.
        return frame(CMD_MEASUREMENT, 1);
    }

    public static byte[] closeMeasurement() {
        return frame(CMD_MEASUREMENT, 0);
    }

    /**
     * Each payload value is cut to its low byte.
     */
    static byte[] frame(int command, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HEAD);
        out.write(command);
        // One length byte, so the band sees payload.length cut to its low byte.
        out.write(payload.length);
        for (int value : payload) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, which is what cuts each
            // value to one byte; a negative temperature such as -5 goes out as 0xFB.
            out.write(value);
        }
        // The checksum covers HEAD, command, length and payload, so it must be written after them;
        // e.g. getDeviceInfo gives AB 01 00 AC, since 0xAB + 0x01 + 0x00 = 0xAC.
        out.write(checksum(out.toByteArray(), out.size()));
        return out.toByteArray();
    }

    /**
     * Low byte of the sum of the first length bytes.
     */
    static int checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Java bytes are signed, so without & 0xFF a byte like 0xAB would add as -85 and the
            // sum would be wrong.
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static int[] toArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
