/*
 * Holds a summary across health types: activity total, exercise duration, total sleep, heart-rate
 * max, average and min, SBP and DBP, and HrvIndex. All are nullable Integers behind plain getters
 * and setters. Unlike the per-type records, it has no Date or TimeZone, so the period it covers is
 * not recorded in this object.
 */
package com.telveno.coco.vo;

public class HealthSummaryVo {
    private Integer ActivityTotal;
    private Integer ExerciseDuration;
    private Integer SleepTotalDuration;
    /**
     * The three heart-rate values are stored independently, with no check that HRMin is at most
     * HRAvg and HRAvg at most HRMax.
     */
    private Integer HRMax;
    private Integer HRAvg;
    private Integer HRMin;
    /**
     * BPSBP and BPDBP are kept as separate values and are not compared with each other here.
     */
    private Integer BPSBP;
    private Integer BPDBP;
    private Integer HrvIndex;

    public HealthSummaryVo() {
    }

    public Integer getActivityTotal() {
        return ActivityTotal;
    }

    public void setActivityTotal(Integer value) {
        ActivityTotal = value;
    }

    public Integer getExerciseDuration() {
        return ExerciseDuration;
    }

    public void setExerciseDuration(Integer value) {
        ExerciseDuration = value;
    }

    public Integer getSleepTotalDuration() {
        return SleepTotalDuration;
    }

    public void setSleepTotalDuration(Integer value) {
        SleepTotalDuration = value;
    }

    public Integer getHRMax() {
        return HRMax;
    }

    public void setHRMax(Integer value) {
        HRMax = value;
    }

    public Integer getHRAvg() {
        return HRAvg;
    }

    public void setHRAvg(Integer value) {
        HRAvg = value;
    }

    public Integer getHRMin() {
        return HRMin;
    }

    public void setHRMin(Integer value) {
        HRMin = value;
    }

    public Integer getBPSBP() {
        return BPSBP;
    }

    public void setBPSBP(Integer value) {
        BPSBP = value;
    }

    public Integer getBPDBP() {
        return BPDBP;
    }

    public void setBPDBP(Integer value) {
        BPDBP = value;
    }

    public Integer getHrvIndex() {
        return HrvIndex;
    }

    public void setHrvIndex(Integer value) {
        HrvIndex = value;
    }
}
