/*
 * Holds one ECG upload: a BigInteger timestamp, blood-pressure, heart-rate and several index
 * readings as ints, and the sampled values as a list of doubles. Getters and setters pass values
 * through unchanged, and toString prints every field. The doc comment's example uses -1 for most
 * readings.
 */
package com.telveno.coco.model;

import java.math.BigInteger;
import java.util.List;

public class PostEcg {
    /**
     * timestamp : 1548900721
     * systolic : -1
     * diastolic : -1
     * heart_rate : -1
     * hrv_index : 1
     * fatigue_index : -1
     * load_index : -1
     * body_index : -1
     * values : [1,2,3]
     */

    private BigInteger timestamp;
    /**
     * The int readings default to 0 until set, while timestamp and values default to null.
     */
    private int systolic;
    private int diastolic;
    private int heart_rate;
    private int hrv_index;
    private int fatigue_index;
    private int load_index;
    private int body_index;
    /**
     * heart_index does not appear in the doc comment's example but is included in toString.
     */
    private int heart_index;

    /**
     * Null until set, in which case toString prints "values=null".
     */
    private List<Double> values;

    /**
     * Returns null until setTimestamp is called.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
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

    public List<Double> getValues() {
        return values;
    }

    public void setValues(List<Double> values) {
        this.values = values;
    }

    /**
     * Concatenates every field in declaration order; the list is rendered by its own toString.
     */
    @Override
    public String toString() {
        return "PostEcg{" +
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
}
