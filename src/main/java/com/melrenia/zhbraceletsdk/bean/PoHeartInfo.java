package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

/**
 * @文件名: PoHeartInfo
 * @功能描述: 心率/血氧统计
 */
public class PoHeartInfo {
    /**
     * Day and sleep statistics of one date. PoHeartData is a plain list because the chart screens
     * fill it with their own sample types (heart rate or blood oxygen) and cast the elements back.
     */
    private String PoHeartDate;
    /**
     * The six statistics are set one by one; nothing here keeps min ≤ avg ≤ max, and unset ones
     * read 0.
     */
    private int PoHeartSleepMax;
    private int PoHeartSleepMin;
    private int PoHeartSleepAvg;
    private int PoHeartDayMax;
    private int PoHeartDayMin;
    private int PoHeartDayAvg;
    private List PoHeartData;

    public PoHeartInfo() {
    }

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

    /**
     * The element type depends on the screen that filled the list, so a reader casting to another
     * type gets a ClassCastException at that cast.
     */
    public List getPoHeartData() {
        return PoHeartData;
    }

    /**
     * Kept by reference, not copied.
     */
    public void setPoHeartData(List poHeartData) {
        PoHeartData = poHeartData;
    }
}
