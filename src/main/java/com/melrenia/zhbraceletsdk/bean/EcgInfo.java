/*
 * Carries one ECG measurement result as plain mutable fields: heart rate, systolic and diastolic
 * pressure, two contact flags and five health indexes. Only a no-argument constructor exists, so
 * every value is filled through its setter, and a field never set reads 0 or false. The getters
 * just return the stored value; nothing is computed or checked.
 */
package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: EcgInfo
 */
public class EcgInfo {
    /**
     * One ECG result; the fall-off flag says an electrode lost contact and the guide flag that the
     * wearer should be guided to touch the electrode. The health indexes keep the SDK's own names.
     */
    private int EcgHR;
    /**
     * Systolic and diastolic are separate ints with no check that one exceeds the other, so any
     * pairing the caller sets is kept as it is.
     */
    private int EcgSBP;
    private int EcgDBP;
    private boolean EcgFallOff;
    private boolean GuideOff;
    private int HealthHrvIndex;
    private int HealthFatigueIndex;
    private int HealthLoadIndex;
    private int HealthBodyIndex;
    private int HealtHeartIndex;

    /**
     * A fresh object reports 0 for every number and false for both flags, which a reader cannot
     * tell apart from a real zero reading.
     */
    public EcgInfo() {
    }

    public int getEcgHR() {
        return EcgHR;
    }

    public void setEcgHR(int ecgHR) {
        EcgHR = ecgHR;
    }

    public int getEcgSBP() {
        return EcgSBP;
    }

    public void setEcgSBP(int ecgSBP) {
        EcgSBP = ecgSBP;
    }

    public int getEcgDBP() {
        return EcgDBP;
    }

    public void setEcgDBP(int ecgDBP) {
        EcgDBP = ecgDBP;
    }

    public boolean getEcgFallOff() {
        return EcgFallOff;
    }

    public void setEcgFallOff(boolean ecgFallOff) {
        EcgFallOff = ecgFallOff;
    }

    public boolean getGuideOff() {
        return GuideOff;
    }

    public void setGuideOff(boolean guideOff) {
        GuideOff = guideOff;
    }

    public int getHealthHrvIndex() {
        return HealthHrvIndex;
    }

    public void setHealthHrvIndex(int healthHrvIndex) {
        HealthHrvIndex = healthHrvIndex;
    }

    public int getHealthFatigueIndex() {
        return HealthFatigueIndex;
    }

    public void setHealthFatigueIndex(int healthFatigueIndex) {
        HealthFatigueIndex = healthFatigueIndex;
    }

    public int getHealthLoadIndex() {
        return HealthLoadIndex;
    }

    public void setHealthLoadIndex(int healthLoadIndex) {
        HealthLoadIndex = healthLoadIndex;
    }

    public int getHealthBodyIndex() {
        return HealthBodyIndex;
    }

    public void setHealthBodyIndex(int healthBodyIndex) {
        HealthBodyIndex = healthBodyIndex;
    }

    public int getHealtHeartIndex() {
        return HealtHeartIndex;
    }

    public void setHealtHeartIndex(int healtHeartIndex) {
        HealtHeartIndex = healtHeartIndex;
    }
}
