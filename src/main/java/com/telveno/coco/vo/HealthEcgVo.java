/*
 * Holds one ECG record. It has a Date and TimeZone kept as unparsed strings, EcgHR, EcgSBP and
 * EcgDBP readings, five further integer indexes, and a Details string, each behind a plain getter
 * and setter. Every numeric field is a nullable Integer, so absent values stay null. Unboxing one
 * into an int without a null check throws NullPointerException.
 */
package com.telveno.coco.vo;

public class HealthEcgVo {
    /**
     * Date is stored as given; nothing here enforces its format or ties it to TimeZone.
     */
    private String Date;
    private Integer EcgHR;
    private Integer EcgSBP;
    private Integer EcgDBP;
    /**
     * The five indexes are independent stored values. None is derived from another or from
     * Details, and none is bounded here.
     */
    private Integer HrvIndex;
    private Integer FatigueIndex;
    private Integer LoadIndex;
    private Integer BodyIndex;
    private Integer HeartIndex;
    /**
     * Details is kept as an opaque string that nothing here parses or checks.
     */
    private String Details;
    private String TimeZone;

    public HealthEcgVo() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String value) {
        Date = value;
    }

    public Integer getEcgHR() {
        return EcgHR;
    }

    public void setEcgHR(Integer value) {
        EcgHR = value;
    }

    public Integer getEcgSBP() {
        return EcgSBP;
    }

    public void setEcgSBP(Integer value) {
        EcgSBP = value;
    }

    public Integer getEcgDBP() {
        return EcgDBP;
    }

    public void setEcgDBP(Integer value) {
        EcgDBP = value;
    }

    public Integer getHrvIndex() {
        return HrvIndex;
    }

    public void setHrvIndex(Integer value) {
        HrvIndex = value;
    }

    public Integer getFatigueIndex() {
        return FatigueIndex;
    }

    public void setFatigueIndex(Integer value) {
        FatigueIndex = value;
    }

    public Integer getLoadIndex() {
        return LoadIndex;
    }

    public void setLoadIndex(Integer value) {
        LoadIndex = value;
    }

    public Integer getBodyIndex() {
        return BodyIndex;
    }

    public void setBodyIndex(Integer value) {
        BodyIndex = value;
    }

    public Integer getHeartIndex() {
        return HeartIndex;
    }

    public void setHeartIndex(Integer value) {
        HeartIndex = value;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String value) {
        Details = value;
    }

    public String getTimeZone() {
        return TimeZone;
    }

    public void setTimeZone(String value) {
        TimeZone = value;
    }
}
