/*
 * Holds one night's sleep record: a Date and TimeZone string, nullable Integer durations and
 * counts, and an unparsed Details string. Each field has a plain getter and setter. Nothing here
 * computes or checks one value against another.
 */
package com.telveno.coco.vo;

public class HealthSleepVo {
    private String Date;
    /**
     * SleepDuration and TotalDuration are stored separately. Neither is derived from Deep, Light,
     * StayUp or WakeUp, and no unit is set here.
     */
    private Integer SleepDuration;
    private Integer Deep;
    private Integer Light;
    private Integer StayUp;
    private Integer WakeUp;
    private Integer TotalDuration;
    /**
     * Details stays a raw string; any structure inside it is read elsewhere.
     */
    private String Details;
    private String TimeZone;

    public HealthSleepVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getSleepDuration() {
        return SleepDuration;
    }

    public void setSleepDuration(Integer value) {
        SleepDuration = value;
    }

    public Integer getDeep() {
        return Deep;
    }

    public void setDeep(Integer value) {
        Deep = value;
    }

    public Integer getLight() {
        return Light;
    }

    public void setLight(Integer value) {
        Light = value;
    }

    public Integer getStayUp() {
        return StayUp;
    }

    public void setStayUp(Integer value) {
        StayUp = value;
    }

    public Integer getWakeUp() {
        return WakeUp;
    }

    public void setWakeUp(Integer value) {
        WakeUp = value;
    }

    public Integer getTotalDuration() {
        return TotalDuration;
    }

    public void setTotalDuration(Integer value) {
        TotalDuration = value;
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
