/*
 * Holds one dated reminder as six mutable fields: year, month, day, hour, minute and an on/off
 * flag. Values are stored as given, and nothing checks that the day fits the month, so month 2
 * with day 31 is accepted.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: MeetingInfo
 * @功能描述: 会议提醒
 */
public class MeetingInfo {
    /**
     * A single dated reminder; the year is the full year, e.g. 2026, and the month runs 1..12.
     */
    private int MeetingYear;
    private int MeetingMonth;
    private int MeetingDay;
    private int MeetingHour;
    private int MeetingMin;
    private boolean MeetingEnable;

    /**
     * Every number starts at 0, so month 0 and day 0 lie outside a real calendar date until the
     * setters run.
     */
    public MeetingInfo() {
    }

    /**
     * Each argument goes through its setter; order is year, month, day, hour, minute, enable, all
     * ints but the last, so a swapped pair still compiles.
     */
    public MeetingInfo(int meetingYear, int meetingMonth, int meetingDay, int meetingHour, int meetingMin, boolean meetingEnable) {
        setMeetingYear(meetingYear);
        setMeetingMonth(meetingMonth);
        setMeetingDay(meetingDay);
        setMeetingHour(meetingHour);
        setMeetingMin(meetingMin);
        setMeetingEnable(meetingEnable);
    }

    public int getMeetingYear() {
        return MeetingYear;
    }

    public void setMeetingYear(int meetingYear) {
        MeetingYear = meetingYear;
    }

    public int getMeetingMonth() {
        return MeetingMonth;
    }

    public void setMeetingMonth(int meetingMonth) {
        MeetingMonth = meetingMonth;
    }

    public int getMeetingDay() {
        return MeetingDay;
    }

    public void setMeetingDay(int meetingDay) {
        MeetingDay = meetingDay;
    }

    public int getMeetingHour() {
        return MeetingHour;
    }

    public void setMeetingHour(int meetingHour) {
        MeetingHour = meetingHour;
    }

    public int getMeetingMin() {
        return MeetingMin;
    }

    public void setMeetingMin(int meetingMin) {
        MeetingMin = meetingMin;
    }

    public boolean getMeetingEnable() {
        return MeetingEnable;
    }

    public void setMeetingEnable(boolean meetingEnable) {
        MeetingEnable = meetingEnable;
    }
}
