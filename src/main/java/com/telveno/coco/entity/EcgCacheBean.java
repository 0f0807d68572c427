/*
 * Holds one cached ECG record: a nullable database id, a timestamp, blood pressure, heart rate,
 * four health index values and a list of string values. Two constructors are offered. The full one
 * sets every field in declaration order, and the empty one leaves all fields at their defaults for
 * code that fills the object through setters.
 */
package com.telveno.coco.entity;

import java.util.List;

/**
 * 心电缓存类
 */
public class EcgCacheBean {

    /**
     * Kept as a Long so that null can mean no id has been assigned yet; the int and long fields
     * below cannot be null.
     */
    private Long id;

    private long timestamp;

    private int systolic;

    private int diastolic;

    private int heart_rate;

    private int hrv_index;

    private int fatigue_index;

    private int load_index;

    private int body_index;

    private int heart_index;

    /**
     * The constructor and setValues keep the same list object the caller passes, so later changes
     * to that list show up through getValues.
     */
    private List<String> values;

    /**
     * Arguments follow the field declaration order, ending with the values list; for example,
     * passing null for id leaves the record without a key.
     */
    public EcgCacheBean(Long id, long timestamp, int systolic, int diastolic, int heart_rate, int hrv_index,
            int fatigue_index, int load_index, int body_index, int heart_index, List<String> values) {
        this.id = id;
        this.timestamp = timestamp;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.heart_rate = heart_rate;
        this.hrv_index = hrv_index;
        this.fatigue_index = fatigue_index;
        this.load_index = load_index;
        this.body_index = body_index;
        this.heart_index = heart_index;
        this.values = values;
    }

    /**
     * Leaves id and values null and every numeric field at 0.
     */
    public EcgCacheBean() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    public int getHrv_index() {
        return hrv_index;
    }

    public void setHrv_index(int hrv_index) {
        this.hrv_index = hrv_index;
    }

    public int getFatigue_index() {
        return fatigue_index;
    }

    public void setFatigue_index(int fatigue_index) {
        this.fatigue_index = fatigue_index;
    }

    public int getLoad_index() {
        return load_index;
    }

    public void setLoad_index(int load_index) {
        this.load_index = load_index;
    }

    public int getBody_index() {
        return body_index;
    }

    public void setBody_index(int body_index) {
        this.body_index = body_index;
    }

    public int getHeart_index() {
        return heart_index;
    }

    public void setHeart_index(int heart_index) {
        this.heart_index = heart_index;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * The id is left out of the text, and values is printed through the list's own toString, or as
     * "null" when unset.
     */
    @Override
    public String toString() {
        return "EcgCacheBean{" +
                "timestamp=" + timestamp +
                ", systolic=" + systolic +
                ", diastolic=" + diastolic +
                ", heart_rate=" + heart_rate +
                ", hrv_index=" + hrv_index +
                ", fatigue_index=" + fatigue_index +
                ", load_index=" + load_index +
                ", body_index=" + body_index +
                ", heart_index=" + heart_index +
                ", values=" + values +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
