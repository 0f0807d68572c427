/*
 * Plain holder for one set of readings: HR, HRV and BAND as ints, BP and SPO2 as strings, and TEMP
 * as a float. Fields are public and also have matching getters and setters.
 */
package com.telveno.coco.model;

public class ECTHealthModel {

    public int HR;
    public String BP;
    public int HRV;
    public float TEMP;
    public String SPO2;
    /**
     * BAND starts at -1, while the other numeric fields start at 0 and the strings start as null.
     */
    public int BAND =-1;

    public int getHR() {
        return HR;
    }

    public void setHR(int HR) {
        this.HR = HR;
    }

    public String getBP() {
        return BP;
    }

    public void setBP(String BP) {
        this.BP = BP;
    }

    public int getHRV() {
        return HRV;
    }

    public void setHRV(int HRV) {
        this.HRV = HRV;
    }

    public float getTEMP() {
        return TEMP;
    }

    public void setTEMP(float TEMP) {
        this.TEMP = TEMP;
    }

    public String getSPO2() {
        return SPO2;
    }

    public void setSPO2(String SPO2) {
        this.SPO2 = SPO2;
    }

    public int getBAND() {
        return BAND;
    }

    public void setBAND(int BAND) {
        this.BAND = BAND;
    }
}
