/*
 * Holds one exercise record: a Date and TimeZone string plus nullable Integers for duration, type,
 * UI type, steps, calories, distance and heart value. Each field has a plain getter and setter,
 * with no conversion, unit handling or validation.
 */
package com.telveno.coco.vo;

public class HealthExerciseVo {
    private String Date;
    private Integer Duration;

    /**
     * Type and UiType are separate integers, and nothing here maps one to the other.
     */
    private Integer Type;
    private Integer UiType;
    private Integer Step;
    private Integer Calorie;
    /**
     * The accessors keep this spelling, so callers must use getDiscance and setDiscance.
     */
    private Integer Discance;
    private Integer Heart;
    private String TimeZone;

    public HealthExerciseVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer value) {
        Duration = value;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer value) {
        Type = value;
    }

    public Integer getUiType() {
        return UiType;
    }

    public void setUiType(Integer value) {
        UiType = value;
    }

    public Integer getStep() {
        return Step;
    }

    public void setStep(Integer value) {
        Step = value;
    }

    public Integer getCalorie() {
        return Calorie;
    }

    public void setCalorie(Integer value) {
        Calorie = value;
    }

    public Integer getDiscance() {
        return Discance;
    }

    public void setDiscance(Integer value) {
        Discance = value;
    }

    public Integer getHeart() {
        return Heart;
    }

    public void setHeart(Integer value) {
        Heart = value;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String value) {
        TimeZone = value;
    }
}
