/*
 * Holds one exercise upload: a BigInteger timestamp, two type ids, duration, steps, calories,
 * distance and heart rate, with getters, setters that store values unchanged, and a toString
 * listing all fields.
 */
package com.telveno.coco.model;

import java.math.BigInteger;

public class PostExercise {

    /**
     * timestamp : 1548660912
     * type_id : 1
     * ui_type_id : 2
     * duration_s : 300
     * steps : 300
     * calories : 350
     * distance_km : 3.5
     * heart_rate : 89
     */

    private BigInteger timestamp;
    /**
     * type_id and ui_type_id are kept separately and are not related by any code here.
     */
    private int type_id;
    private int ui_type_id;
    /**
     * Duration, steps and calories are longs, and distance is a float; all default to 0 until set.
     */
    private long duration_s;
    private long steps;
    private long calories;
    private float distance_km;
    private int heart_rate;

    /**
     * Null until setTimestamp is called, unlike the numeric fields.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
        this.timestamp = timestamp;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getUi_type_id() {
        return ui_type_id;
    }

    public void setUi_type_id(int ui_type_id) {
        this.ui_type_id = ui_type_id;
    }

    public long getDuration_s() {
        return duration_s;
    }

    public void setDuration_s(long duration_s) {
        this.duration_s = duration_s;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    public float getDistance_km() {
        return distance_km;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    /**
     * Sits after the heart-rate accessors but is the setter paired with getDistance_km.
     */
    public void setDistance_km(float distance_km) {
        this.distance_km = distance_km;
    }

    /**
     * Prints all eight fields, with distance_km in float form, e.g. 3.5.
     */
    @Override
    public String toString() {
        return "PostExercise{" +
                "timestamp=" + timestamp +
                ", type_id=" + type_id +
                ", ui_type_id=" + ui_type_id +
                ", duration_s=" + duration_s +
                ", steps=" + steps +
                ", calories=" + calories +
                ", distance_km=" + distance_km +
                ", heart_rate=" + heart_rate +
                '}';
    }
}
