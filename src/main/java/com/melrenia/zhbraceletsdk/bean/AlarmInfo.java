/*
 * Plain holder for one alarm: hour, minute, repeat mask and on/off flag, with no range checks on
 * any of them.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: AlarmInfo
 * @功能描述: 闹钟
 */
public class AlarmInfo {
    /**
     * AlarmCheck is the repeat mask, bit 0 for the first day of the week up to bit 6; 0 rings once.
     */
    private int AlarmHour;
    private int AlarmMinute;
    /**
     * Bits 0 to 6 fit below the sign bit, so a mask repeating every day is 0x7F, which is 127.
     */
    private byte AlarmCheck;
    private boolean AlarmEnable;

    public AlarmInfo() {
    }

    /**
     * Assigns through the setters, so a check added to one of them applies here too.
     */
    public AlarmInfo(int alarmHour, int alarmMinute, byte alarmCheck, boolean alarmEnable) {
        setAlarmHour(alarmHour);
        setAlarmMinute(alarmMinute);
        setAlarmCheck(alarmCheck);
        setAlarmEnable(alarmEnable);
    }

    public int getAlarmHour() {
        return AlarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        AlarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return AlarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        AlarmMinute = alarmMinute;
    }

    public byte getAlarmCheck() {
        return AlarmCheck;
    }

    public void setAlarmCheck(byte alarmCheck) {
        AlarmCheck = alarmCheck;
    }

    public boolean getAlarmEnable() {
        return AlarmEnable;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        AlarmEnable = alarmEnable;
    }
}
