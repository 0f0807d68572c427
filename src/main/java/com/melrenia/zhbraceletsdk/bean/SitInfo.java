/*
 * Holds one sedentary reminder setting as plain mutable fields: start hour and minute, end hour
 * and minute, a repeat period and an on/off flag. The constructor and setters store values
 * unchanged, and no check orders start before end.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: SitInfo
 * @功能描述: 久坐提醒
 */
public class SitInfo {
    /**
     * One sedentary reminder window: from start to end the band reminds after every period
     * without movement. Values are stored as given; the service clamps nothing.
     */
    private int SitStartHour;
    private int SitStartMin;
    private int SitEndHour;
    private int SitEndMin;
    private int SitPeriod;
    /**
     * The flag is independent of the times, so a disabled window keeps its hours and can be
     * re-enabled without setting them again.
     */
    private boolean SitEnable;

    /**
     * Leaves every number at 0 and the flag false, so an unfilled object describes a disabled
     * window from 00:00 to 00:00 with period 0.
     */
    public SitInfo() {
    }

    /**
     * Each argument goes through its setter; order is start hour, start minute, end hour, end
     * minute, period, enable, and the five ints can be swapped without a compile error.
     */
    public SitInfo(int sitStartHour, int sitStartMin, int sitEndHour, int sitEndMin, int sitPeriod, boolean sitEnable) {
        setSitStartHour(sitStartHour);
        setSitStartMin(sitStartMin);
        setSitEndHour(sitEndHour);
        setSitEndMin(sitEndMin);
        setSitPeriod(sitPeriod);
        setSitEnable(sitEnable);
    }

    public int getSitStartHour() {
        return SitStartHour;
    }

    public void setSitStartHour(int sitStartHour) {
        SitStartHour = sitStartHour;
    }

    public int getSitStartMin() {
        return SitStartMin;
    }

    public void setSitStartMin(int sitStartMin) {
        SitStartMin = sitStartMin;
    }

    public int getSitEndHour() {
        return SitEndHour;
    }

    public void setSitEndHour(int sitEndHour) {
        SitEndHour = sitEndHour;
    }

    public int getSitEndMin() {
        return SitEndMin;
    }

    public void setSitEndMin(int sitEndMin) {
        SitEndMin = sitEndMin;
    }

    public int getSitPeriod() {
        return SitPeriod;
    }

    public void setSitPeriod(int sitPeriod) {
        SitPeriod = sitPeriod;
    }

    public boolean getSitEnable() {
        return SitEnable;
    }

    public void setSitEnable(boolean sitEnable) {
        SitEnable = sitEnable;
    }
}
