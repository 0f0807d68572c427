/*
 * Mutable record for one exercise entry, holding a timestamp, a local date-time string, two type
 * codes, duration_s, steps, calories, distance_km and heart_rate behind getter and setter pairs.
 * Every field except local_datetime is a primitive, so an unset value reads back as 0 or 0.0
 * rather than null, and a caller cannot tell a missing reading from a real zero.
 */
package com.telveno.coco.model;

public class ExerciseModel {

    private long timestamp;
    private String local_datetime;
    private int type_id;
    private int ui_type_id;
    private int duration_s;
    private int steps;
    /**
     * Stored as double, so fractional values survive; toString renders them through
     * Double.toString, for example 12.5.
     */
    private double calories;
    private double distance_km;
    private int heart_rate;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocal_datetime() {
        return local_datetime;
    }

    public void setLocal_datetime(String local_datetime) {
        this.local_datetime = local_datetime;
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

    public int getDuration_s() {
        return duration_s;
    }

    public void setDuration_s(int duration_s) {
        this.duration_s = duration_s;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDistance_km() {
        return distance_km;
    }

    public void setDistance_km(double distance_km) {
        this.distance_km = distance_km;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    /**
     * Prints every field in declaration order with only local_datetime quoted, so an unset
     * local_datetime shows as 'null' in quotes while unset numbers show as 0 or 0.0.
     */
    @Override
    public String toString() {
        return  "ExerciseModel{" +
                "timestamp=" + timestamp +
                ", local_datetime='" + local_datetime + '\'' +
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
