/*
 * Holds one day's step record: a Date and TimeZone string, an Integer step Total, Float Distance
 * and Calories, and an unparsed Details string. Each has a plain getter and setter.
 */
package com.telveno.coco.vo;

public class HealthStepsVo {
    private String Date;
    private Integer Total;
    /**
     * Distance and Calories are Float while Total is Integer, so the first two can hold fractions
     * and the step count cannot.
     */
    private Float Distance;
    private Float Calories;
    private String Details;
    private String TimeZone;

    public HealthStepsVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getTotal() {
        return Total;
    }

    public void setTotal(Integer value) {
        Total = value;
    }

    public Float getDistance() {
        return Distance;
    }

    public void setDistance(Float value) {
        Distance = value;
    }

    public Float getCalories() {
        return Calories;
    }

    public void setCalories(Float value) {
        Calories = value;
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
