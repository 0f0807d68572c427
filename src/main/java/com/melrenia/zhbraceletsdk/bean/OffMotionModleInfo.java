/*
 * Holds one exercise session as a date string and seven ints: kind, icon kind, duration, steps,
 * calorie, distance and heart rate. Fields are set one by one, and none is derived from another,
 * so duration and step count are not checked against each other. Calorie and distance are int
 * here, unlike the float fields in MotionInfo, so they cannot hold fractions.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: OffMotionModleInfo
 * @功能描述: 运动模式数据
 */
public class OffMotionModleInfo {
    /**
     * One exercise session. Duration is in seconds; the type is the exercise kind and the UI type
     * the icon shown for it. OffMotionDiscance keeps the SDK's spelling.
     */
    private String OffMotionDate;
    private int OffMotionType;
    private int OffMotionUiType;
    /**
     * With duration in seconds, 3725 means one hour, two minutes and five seconds.
     */
    private int OffMotionDuration;
    private int OffMotionStep;
    private int OffMotionCalorie;
    private int OffMotionDiscance;
    private int OffMotionHeart;

    /**
     * A fresh object reads 0 for every number and null for the date until the setters run.
     */
    public OffMotionModleInfo() {
    }

    public String getOffMotionDate() {
        return OffMotionDate;
    }

    public void setOffMotionDate(String offMotionDate) {
        OffMotionDate = offMotionDate;
    }

    public int getOffMotionType() {
        return OffMotionType;
    }

    public void setOffMotionType(int offMotionType) {
        OffMotionType = offMotionType;
    }

    public int getOffMotionUiType() {
        return OffMotionUiType;
    }

    public void setOffMotionUiType(int offMotionUiType) {
        OffMotionUiType = offMotionUiType;
    }

    public int getOffMotionDuration() {
        return OffMotionDuration;
    }

    public void setOffMotionDuration(int offMotionDuration) {
        OffMotionDuration = offMotionDuration;
    }

    public int getOffMotionStep() {
        return OffMotionStep;
    }

    public void setOffMotionStep(int offMotionStep) {
        OffMotionStep = offMotionStep;
    }

    public int getOffMotionCalorie() {
        return OffMotionCalorie;
    }

    public void setOffMotionCalorie(int offMotionCalorie) {
        OffMotionCalorie = offMotionCalorie;
    }

    public int getOffMotionDiscance() {
        return OffMotionDiscance;
    }

    public void setOffMotionDiscance(int offMotionDiscance) {
        OffMotionDiscance = offMotionDiscance;
    }

    public int getOffMotionHeart() {
        return OffMotionHeart;
    }

    public void setOffMotionHeart(int offMotionHeart) {
        OffMotionHeart = offMotionHeart;
    }
}
