/*
 * Holds one night of sleep: a date string, six second counts and the list of stage segments. Every
 * field is set separately, and nothing here sums the deep, light and awake times into
 * SleepTotalTime or checks them against TotalTime.
 */
package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

/**
 * @文件名: SleepInfo
 * @功能描述: 睡眠数据
 */
public class SleepInfo {
    /**
     * One night of sleep. Times are in seconds; SleepWakingNumber holds the awake time.
     */
    private String SleepDate;
    private int TotalTime;
    private int SleepTotalTime;
    private int SleepDeepTime;
    private int SleepLightTime;
    private int SleepStayupTime;
    /**
     * Holding time in seconds, 600 here means ten minutes, not six hundred wakings.
     */
    private int SleepWakingNumber;
    /**
     * This field shares its name with the SleepData class; inside this class, an expression such
     * as SleepData.x resolves to the field rather than the class, so static members of that class
     * must be reached by their full name.
     */
    private List<SleepData> SleepData;

    public SleepInfo() {
    }

    public String getSleepDate() {
        return SleepDate;
    }

    public void setSleepDate(String sleepDate) {
        SleepDate = sleepDate;
    }

    public int getTotalTime() {
        return TotalTime;
    }

    public void setTotalTime(int totalTime) {
        TotalTime = totalTime;
    }

    public int getSleepTotalTime() {
        return SleepTotalTime;
    }

    public void setSleepTotalTime(int sleepTotalTime) {
        SleepTotalTime = sleepTotalTime;
    }

    public int getSleepDeepTime() {
        return SleepDeepTime;
    }

    public void setSleepDeepTime(int sleepDeepTime) {
        SleepDeepTime = sleepDeepTime;
    }

    public int getSleepLightTime() {
        return SleepLightTime;
    }

    public void setSleepLightTime(int sleepLightTime) {
        SleepLightTime = sleepLightTime;
    }

    public int getSleepStayupTime() {
        return SleepStayupTime;
    }

    public void setSleepStayupTime(int sleepStayupTime) {
        SleepStayupTime = sleepStayupTime;
    }

    public int getSleepWakingNumber() {
        return SleepWakingNumber;
    }

    public void setSleepWakingNumber(int sleepWakingNumber) {
        SleepWakingNumber = sleepWakingNumber;
    }

    /**
     * Returns the stored list reference, not a copy, and null until setSleepData runs.
     */
    public List<SleepData> getSleepData() {
        return SleepData;
    }

    public void setSleepData(List<SleepData> sleepData) {
        SleepData = sleepData;
    }
}
