/*
 * Holds one day's step summary: the date as a string, a step count, calorie and distance as
 * floats, and a list of per-period step counts. Fields are set one by one, and nothing ties
 * MotionStep to the sum of MotionData.
 */
package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

/**
 * @文件名: MotionInfo
 * @功能描述: 计步数据
 */
public class MotionInfo {
    /**
     * Steps for one day; MotionData holds the steps per period (hour, day or month) the chart shows.
     */
    private String MotionDate;
    private int MotionStep;
    private float MotionCalorie;
    private float MotionDistance;
    /**
     * The getter and setter pass the list reference straight through, so changing the returned
     * list changes this object's data; it stays null until setMotionData runs.
     */
    private List<Integer> MotionData;

    public MotionInfo() {
    }

    public String getMotionDate() {
        return MotionDate;
    }

    public void setMotionDate(String motionDate) {
        MotionDate = motionDate;
    }

    public int getMotionStep() {
        return MotionStep;
    }

    public void setMotionStep(int motionStep) {
        MotionStep = motionStep;
    }

    public float getMotionCalorie() {
        return MotionCalorie;
    }

    public void setMotionCalorie(float motionCalorie) {
        MotionCalorie = motionCalorie;
    }

    public float getMotionDistance() {
        return MotionDistance;
    }

    public void setMotionDistance(float motionDistance) {
        MotionDistance = motionDistance;
    }

    public List<Integer> getMotionData() {
        return MotionData;
    }

    public void setMotionData(List<Integer> motionData) {
        MotionData = motionData;
    }
}
