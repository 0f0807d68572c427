/*
 * Holds one heart reading as three ints (heart rate, systolic and diastolic pressure), set either
 * all at once by the three-argument constructor or one by one through the setters.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: HeartInfo
 * @功能描述: 心率血压
 */
public class HeartInfo {
    /**
     * One heart reading reported by the band during a measurement.
     */
    private int HeartInfoHR;
    private int HeartInfoSBP;
    private int HeartInfoDBP;

    public HeartInfo() {
    }

    /**
     * Argument order is heart rate, then systolic, then diastolic; swapping the last two still
     * compiles because all three are int.
     */
    public HeartInfo(int heartInfoHR, int heartInfoSBP, int heartInfoDBP) {
        setHeartInfoHR(heartInfoHR);
        setHeartInfoSBP(heartInfoSBP);
        setHeartInfoDBP(heartInfoDBP);
    }

    public int getHeartInfoHR() {
        return HeartInfoHR;
    }

    public void setHeartInfoHR(int heartInfoHR) {
        HeartInfoHR = heartInfoHR;
    }

    public int getHeartInfoSBP() {
        return HeartInfoSBP;
    }

    public void setHeartInfoSBP(int heartInfoSBP) {
        HeartInfoSBP = heartInfoSBP;
    }

    public int getHeartInfoDBP() {
        return HeartInfoDBP;
    }

    public void setHeartInfoDBP(int heartInfoDBP) {
        HeartInfoDBP = heartInfoDBP;
    }
}
