/*
 * Daily heart-rate summary keyed by a date string, holding max, min and average values for sleep
 * and for day, a recent value and a list of data, with the inherited id set to the creation time
 * in milliseconds. isCorrect accepts it only while that id is positive.
 */
package com.telveno.coco.model;

import com.telveno.library.base.BaseModel;

import java.util.List;

public class HealthHeartRateModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * A current millisecond clock value is positive, so a freshly built instance passes isCorrect.
     */
    public HealthHeartRateModel() {
        this.id = System.currentTimeMillis();
    }

    private String PoHeartDate;
    /**
     * The int statistics default to 0 when never set, which is indistinguishable from a real
     * reading of 0.
     */
    private int PoHeartSleepMax;
    private int PoHeartSleepMin;
    private int PoHeartSleepAvg;
    private int PoHeartDayMax;
    private int PoHeartDayMin;
    private int PoHeartDayAvg;
    private int PoHeartRecent;
    /**
     * Raw List with no element type, so the compiler checks nothing about its contents and callers
     * must cast each element themselves.
     */
    private List PoHeartData;

    public String getPoHeartDate() {
        return PoHeartDate;
    }

    public void setPoHeartDate(String poHeartDate) {
        PoHeartDate = poHeartDate;
    }

    public int getPoHeartSleepMax() {
        return PoHeartSleepMax;
    }

    public void setPoHeartSleepMax(int poHeartSleepMax) {
        PoHeartSleepMax = poHeartSleepMax;
    }

    public int getPoHeartSleepMin() {
        return PoHeartSleepMin;
    }

    public void setPoHeartSleepMin(int poHeartSleepMin) {
        PoHeartSleepMin = poHeartSleepMin;
    }

    public int getPoHeartSleepAvg() {
        return PoHeartSleepAvg;
    }

    public void setPoHeartSleepAvg(int poHeartSleepAvg) {
        PoHeartSleepAvg = poHeartSleepAvg;
    }

    public int getPoHeartDayMax() {
        return PoHeartDayMax;
    }

    public void setPoHeartDayMax(int poHeartDayMax) {
        PoHeartDayMax = poHeartDayMax;
    }

    public int getPoHeartDayMin() {
        return PoHeartDayMin;
    }

    public void setPoHeartDayMin(int poHeartDayMin) {
        PoHeartDayMin = poHeartDayMin;
    }

    public int getPoHeartDayAvg() {
        return PoHeartDayAvg;
    }

    public void setPoHeartDayAvg(int poHeartDayAvg) {
        PoHeartDayAvg = poHeartDayAvg;
    }

    public int getPoHeartRecent() {
        return PoHeartRecent;
    }

    public void setPoHeartRecent(int poHeartRecent) {
        PoHeartRecent = poHeartRecent;
    }

    public List getPoHeartData() {
        return PoHeartData;
    }

    public void setPoHeartData(List poHeartData) {
        PoHeartData = poHeartData;
    }

    @Override
    protected boolean isCorrect() {

        return this.id > 0;
    }
}
