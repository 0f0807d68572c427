/*
 * Holds one ECG reading built from an EcgInfo object plus a separate sample value. The constructor
 * copies heart rate, both blood pressure values, two status flags and five health index values out
 * of the EcgInfo. After that the object has no tie to the EcgInfo, and the getters and setters
 * read and write the copies.
 */
package com.telveno.coco.entity;

import com.melrenia.zhbraceletsdk.bean.EcgInfo;

public class EcgBean {

    private int EcgBeanHR;
    private int EcgBeanDBP;
    private int EcgBeanSBP;
    /**
     * The only field not taken from EcgInfo; it holds the val argument passed to the constructor.
     */
    private double EcgBeanData;

    /**
     * The name is spelled as the matching EcgInfo getter getHealtHeartIndex spells it, and the
     * getter and setter below use the same spelling.
     */
    private int HealtHeartIndex;
    private int HealthBodyIndex;
    private int HealthLoadIndex;
    private int HealthFatigueIndex;
    private int HealthHrvIndex;

    /**
     * Both flags use get rather than is for their getters, so anything that looks up these
     * properties by name must use getEcgBeanOff and getEcgBeanGuide.
     */
    private boolean EcgBeanOff;
    private boolean EcgBeanGuide;

    public int getEcgBeanHR() {
        return EcgBeanHR;
    }

    public void setEcgBeanHR(int ecgBeanHR) {
        EcgBeanHR = ecgBeanHR;
    }

    public int getEcgBeanDBP() {
        return EcgBeanDBP;
    }

    public void setEcgBeanDBP(int ecgBeanDBP) {
        EcgBeanDBP = ecgBeanDBP;
    }

    public int getEcgBeanSBP() {
        return EcgBeanSBP;
    }

    public void setEcgBeanSBP(int ecgBeanSBP) {
        EcgBeanSBP = ecgBeanSBP;
    }

    public double getEcgBeanData() {
        return EcgBeanData;
    }

    public void setEcgBeanData(double ecgBeanData) {
        EcgBeanData = ecgBeanData;
    }

    public boolean getEcgBeanOff() {
        return EcgBeanOff;
    }

    public void setEcgBeanOff(boolean ecgBeanOff) {
        EcgBeanOff = ecgBeanOff;
    }

    public boolean getEcgBeanGuide() {
        return EcgBeanGuide;
    }

    public void setEcgBeanGuide(boolean ecgBeanGuide) {
        EcgBeanGuide = ecgBeanGuide;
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


    /**
     * This is the only constructor, so every instance needs a non-null EcgInfo; a null one throws
     * a NullPointerException at the first getter call.
     */
    public EcgBean(EcgInfo ecgInfo, double val) {

        setEcgBeanHR( ecgInfo.getEcgHR());
        setEcgBeanSBP(ecgInfo.getEcgSBP());
        setEcgBeanDBP(ecgInfo.getEcgDBP());
        // EcgBeanOff takes its value from getEcgFallOff, and EcgBeanGuide takes its value from
        // getGuideOff, so the field names differ from the source names.
        setEcgBeanOff(ecgInfo.getEcgFallOff());
        setEcgBeanGuide(ecgInfo.getGuideOff());

        // The sample value is stored as passed, with no scaling or checks.
        setEcgBeanData(val);

        setHealthHrvIndex(ecgInfo.getHealthHrvIndex());
        setHealthFatigueIndex(ecgInfo.getHealthFatigueIndex());
        setHealthLoadIndex(ecgInfo.getHealthLoadIndex());
        setHealthBodyIndex(ecgInfo.getHealthBodyIndex());
        setHealtHeartIndex(ecgInfo.getHealtHeartIndex());
    }

}
