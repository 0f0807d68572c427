/*
 * Holds one day's heart-rate record. It has a Date and TimeZone string, a Details string, the
 * Newest value, and minimum, average and maximum values for the day and for sleep, all as nullable
 * Integers. Every field is stored exactly as set through a plain getter and setter.
 */
package com.telveno.coco.vo;

public class HealthHeartRateVo {
    private String Date;
    private String Details;
    /**
     * Newest is stored separately; it is not read from Details or from the day figures.
     */
    private Integer Newest;
    /**
     * The min, avg and max values are taken as given; nothing here checks that min is at most avg
     * and avg at most max, for either the day or sleep.
     */
    private Integer DayAvg;
    private Integer DayMin;
    private Integer DayMax;
    private Integer SleepAvg;
    private Integer SleepMin;
    private Integer SleepMax;
    private String TimeZone;

    public HealthHeartRateVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getSleepMax() {
        return SleepMax;
    }

    public void setSleepMax(Integer value) {
        SleepMax = value;
    }

    public Integer getSleepMin() {
        return SleepMin;
    }

    public void setSleepMin(Integer value) {
        SleepMin = value;
    }

    public Integer getSleepAvg() {
        return SleepAvg;
    }

    public void setSleepAvg(Integer value) {
        SleepAvg = value;
    }

    public Integer getDayMax() {
        return DayMax;
    }

    public void setDayMax(Integer value) {
        DayMax = value;
    }

    public Integer getDayMin() {
        return DayMin;
    }

    public void setDayMin(Integer value) {
        DayMin = value;
    }

    public Integer getDayAvg() {
        return DayAvg;
    }

    public void setDayAvg(Integer value) {
        DayAvg = value;
    }

    public Integer getNewest() {
        return Newest;
    }

    public void setNewest(Integer value) {
        Newest = value;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String value) {
        Details = value;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String value) {
        TimeZone = value;
    }
}
