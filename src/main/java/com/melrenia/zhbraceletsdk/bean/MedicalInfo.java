/*
 * Holds one medicine reminder setting as plain mutable fields: start hour and minute, end hour and
 * minute, a repeat period and an on/off flag. Values are stored exactly as passed, with no range
 * or order check, so an end time before the start time is kept as given.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: MedicalInfo
 * @功能描述: 吃药提醒
 */
public class MedicalInfo {
    /**
     * Medicine reminder window, same layout as SitInfo; the period is in hours.
     */
    private int MedicalStartHour;
    private int MedicalStartMin;
    private int MedicalEndHour;
    private int MedicalEndMin;
    private int MedicalPeriod;
    /**
     * The flag is independent of the times, so a disabled reminder keeps its window and can be
     * switched on again without resetting it.
     */
    private boolean MedicalEnable;

    /**
     * Leaves every number at 0 and the flag false, so an unfilled object describes a disabled
     * window from 00:00 to 00:00 with period 0.
     */
    public MedicalInfo() {
    }

    /**
     * Each argument goes through its setter, so this form matches the empty constructor plus six
     * setters; argument order is start hour, start minute, end hour, end minute, period, enable.
     */
    public MedicalInfo(int medicalStartHour, int medicalStartMin, int medicalEndHour, int medicalEndMin, int medicalPeriod, boolean medicalEnable) {
        setMedicalStartHour(medicalStartHour);
        setMedicalStartMin(medicalStartMin);
        setMedicalEndHour(medicalEndHour);
        setMedicalEndMin(medicalEndMin);
        setMedicalPeriod(medicalPeriod);
        setMedicalEnable(medicalEnable);
    }

    public int getMedicalStartHour() {
        return MedicalStartHour;
    }

    public void setMedicalStartHour(int medicalStartHour) {
        MedicalStartHour = medicalStartHour;
    }

    public int getMedicalStartMin() {
        return MedicalStartMin;
    }

    public void setMedicalStartMin(int medicalStartMin) {
        MedicalStartMin = medicalStartMin;
    }

    public int getMedicalEndHour() {
        return MedicalEndHour;
    }

    public void setMedicalEndHour(int medicalEndHour) {
        MedicalEndHour = medicalEndHour;
    }

    public int getMedicalEndMin() {
        return MedicalEndMin;
    }

    public void setMedicalEndMin(int medicalEndMin) {
        MedicalEndMin = medicalEndMin;
    }

    public int getMedicalPeriod() {
        return MedicalPeriod;
    }

    public void setMedicalPeriod(int medicalPeriod) {
        MedicalPeriod = medicalPeriod;
    }

    public boolean getMedicalEnable() {
        return MedicalEnable;
    }

    public void setMedicalEnable(boolean medicalEnable) {
        MedicalEnable = medicalEnable;
    }
}
