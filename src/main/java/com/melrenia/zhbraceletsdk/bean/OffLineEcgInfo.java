/*
 * Holds one stored ECG record: the waveform, its date as a string, heart rate, blood pressure and
 * five health indexes. It has the same numbers as EcgInfo under an OffLine prefix, but no contact
 * flags. All values come in through setters; unset numbers read 0, and the list and date read
 * null.
 */
package com.melrenia.zhbraceletsdk.bean;

import java.util.List;

/**
 * @文件名: OffLineEcgInfo
 */
public class OffLineEcgInfo {
    /**
     * One stored ECG record. OffLineEcgData is the waveform as a plain list, so a list parsed
     * from JSON can be set as it is.
     */
    private List OffLineEcgData;
    private String OffLineEcgDate;
    private int OffLineEcgHR;
    private int OffLineEcgSBP;
    private int OffLineEcgDBP;
    private int OffLineHealthHrvIndex;
    private int OffLineHealthFatigueIndex;
    private int OffLineHealthLoadIndex;
    private int OffLineHealthBodyIndex;
    private int OffLineHealtHeartIndex;

    /**
     * No field is initialised here, so getOffLineEcgData returns null until setOffLineEcgData
     * runs, and code that iterates it must check for that.
     */
    public OffLineEcgInfo() {
    }

    /**
     * Returns the stored reference, not a copy, so edits through the returned list alter this
     * record.
     */
    public List getOffLineEcgData() {
        return OffLineEcgData;
    }

    public void setOffLineEcgData(List offLineEcgData) {
        OffLineEcgData = offLineEcgData;
    }

    public String getOffLineEcgDate() {
        return OffLineEcgDate;
    }

    public void setOffLineEcgDate(String offLineEcgDate) {
        OffLineEcgDate = offLineEcgDate;
    }

    public int getOffLineEcgHR() {
        return OffLineEcgHR;
    }

    public void setOffLineEcgHR(int offLineEcgHR) {
        OffLineEcgHR = offLineEcgHR;
    }

    public int getOffLineEcgSBP() {
        return OffLineEcgSBP;
    }

    public void setOffLineEcgSBP(int offLineEcgSBP) {
        OffLineEcgSBP = offLineEcgSBP;
    }

    public int getOffLineEcgDBP() {
        return OffLineEcgDBP;
    }

    public void setOffLineEcgDBP(int offLineEcgDBP) {
        OffLineEcgDBP = offLineEcgDBP;
    }

    public int getOffLineHealthHrvIndex() {
        return OffLineHealthHrvIndex;
    }

    public void setOffLineHealthHrvIndex(int offLineHealthHrvIndex) {
        OffLineHealthHrvIndex = offLineHealthHrvIndex;
    }

    public int getOffLineHealthFatigueIndex() {
        return OffLineHealthFatigueIndex;
    }

    public void setOffLineHealthFatigueIndex(int offLineHealthFatigueIndex) {
        OffLineHealthFatigueIndex = offLineHealthFatigueIndex;
    }

    public int getOffLineHealthLoadIndex() {
        return OffLineHealthLoadIndex;
    }

    public void setOffLineHealthLoadIndex(int offLineHealthLoadIndex) {
        OffLineHealthLoadIndex = offLineHealthLoadIndex;
    }

    public int getOffLineHealthBodyIndex() {
        return OffLineHealthBodyIndex;
    }

    public void setOffLineHealthBodyIndex(int offLineHealthBodyIndex) {
        OffLineHealthBodyIndex = offLineHealthBodyIndex;
    }

    public int getOffLineHealtHeartIndex() {
        return OffLineHealtHeartIndex;
    }

    public void setOffLineHealtHeartIndex(int offLineHealtHeartIndex) {
        OffLineHealtHeartIndex = offLineHealtHeartIndex;
    }
}
