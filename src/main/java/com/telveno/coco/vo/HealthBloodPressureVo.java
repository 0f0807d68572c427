/*
 * Holds one blood-pressure record: Date and TimeZone as strings, and SBP and DBP as nullable
 * Integers, each behind a plain getter and setter. Nothing here parses the date, validates the two
 * numbers or compares one against the other.
 */
package com.telveno.coco.vo;

public class HealthBloodPressureVo {
    private String Date;
    private Integer SBP;
    private Integer DBP;
    private String TimeZone;

    public HealthBloodPressureVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getSBP() {
        return SBP;
    }

    public void setSBP(Integer value) {
        SBP = value;
    }

    public Integer getDBP() {
        return DBP;
    }

    public void setDBP(Integer value) {
        DBP = value;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String value) {
        TimeZone = value;
    }
}
