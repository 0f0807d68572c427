/*
 * Holds three reference values (heart rate, systolic and diastolic pressure) filled only through
 * setters, since the sole constructor takes no arguments; values that are never set read 0.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: MesureInfo
 */
public class MesureInfo {
    /**
     * Reference values measured with another instrument, sent to the band as they are.
     */
    private int MesureInfoHR;
    private int MesureInfoSBP;
    private int MesureInfoDBP;

    public MesureInfo() {
    }

    public int getMesureInfoHR() {
        return MesureInfoHR;
    }

    public void setMesureInfoHR(int mesureInfoHR) {
        MesureInfoHR = mesureInfoHR;
    }

    public int getMesureInfoSBP() {
        return MesureInfoSBP;
    }

    public void setMesureInfoSBP(int mesureInfoSBP) {
        MesureInfoSBP = mesureInfoSBP;
    }

    public int getMesureInfoDBP() {
        return MesureInfoDBP;
    }

    public void setMesureInfoDBP(int mesureInfoDBP) {
        MesureInfoDBP = mesureInfoDBP;
    }
}
