/*
 * Holds a daily summary whose fields carry a PoHeart prefix: a date string, maximum, minimum and
 * average floats for a sleep period and a day period, a most recent value, and a list of entries
 * typed as TemperatureModel.TemperatureEnumBean. Accessors pass values through unchanged, and
 * toString prints every field.
 */
package com.telveno.coco.model;

import java.util.List;

public class TemperurateInfo {
    private String PoHeartDate;
    /**
     * All float fields default to 0.0 until set, so an unset value reads the same as a real zero.
     */
    private float PoHeartSleepMax;
    private float PoHeartSleepMin;
    private float PoHeartSleepAvg;
    private float PoHeartDayMax;
    private float PoHeartDayMin;
    private float PoHeartDayAvg;
    private float PoHeartRecent;
    /**
     * Declared as a raw List while the accessors use the generic element type, so the list is
     * assigned and returned through an unchecked conversion and element types are not checked on
     * the way in.
     */
    private List PoHeartData;

    public String getPoHeartDate() {
        return PoHeartDate;
    }

    public void setPoHeartDate(String poHeartDate) {
        PoHeartDate = poHeartDate;
    }

    public float getPoHeartSleepMax() {
        return PoHeartSleepMax;
    }

    public void setPoHeartSleepMax(float poHeartSleepMax) {
        PoHeartSleepMax = poHeartSleepMax;
    }

    public float getPoHeartSleepMin() {
        return PoHeartSleepMin;
    }

    public void setPoHeartSleepMin(float poHeartSleepMin) {
        PoHeartSleepMin = poHeartSleepMin;
    }

    public float getPoHeartSleepAvg() {
        return PoHeartSleepAvg;
    }

    public void setPoHeartSleepAvg(float poHeartSleepAvg) {
        PoHeartSleepAvg = poHeartSleepAvg;
    }

    public float getPoHeartDayMax() {
        return PoHeartDayMax;
    }

    public void setPoHeartDayMax(float poHeartDayMax) {
        PoHeartDayMax = poHeartDayMax;
    }

    public float getPoHeartDayMin() {
        return PoHeartDayMin;
    }

    public void setPoHeartDayMin(float poHeartDayMin) {
        PoHeartDayMin = poHeartDayMin;
    }

    public float getPoHeartDayAvg() {
        return PoHeartDayAvg;
    }

    public void setPoHeartDayAvg(float poHeartDayAvg) {
        PoHeartDayAvg = poHeartDayAvg;
    }

    public float getPoHeartRecent() {
        return PoHeartRecent;
    }

    public void setPoHeartRecent(float poHeartRecent) {
        PoHeartRecent = poHeartRecent;
    }

    public List<TemperatureModel.TemperatureEnumBean> getPoHeartData() {
        return PoHeartData;
    }

    public void setPoHeartData(List<TemperatureModel.TemperatureEnumBean> poHeartData) {
        PoHeartData = poHeartData;
    }

    /**
     * Prints every field, with the list rendered by its own toString.
     */
    @Override
    public String toString() {
        return "TemperurateInfo{" +
                "PoHeartDate='" + PoHeartDate + '\'' +
                ", PoHeartSleepMax=" + PoHeartSleepMax +
                ", PoHeartSleepMin=" + PoHeartSleepMin +
                ", PoHeartSleepAvg=" + PoHeartSleepAvg +
                ", PoHeartDayMax=" + PoHeartDayMax +
                ", PoHeartDayMin=" + PoHeartDayMin +
                ", PoHeartDayAvg=" + PoHeartDayAvg +
                ", PoHeartRecent=" + PoHeartRecent +
                ", PoHeartData=" + PoHeartData +
                '}';
    }
}
