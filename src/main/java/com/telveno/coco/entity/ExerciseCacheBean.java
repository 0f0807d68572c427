/*
 * Holds one cached exercise record: a nullable id, a timestamp, two type codes, duration, steps,
 * calories, distance and heart rate. It offers a full constructor in field order and an empty one
 * for filling the object through setters, and it has no other logic.
 */
package com.telveno.coco.entity;

/**
 * 锻炼数据缓存实体类
 */
public class ExerciseCacheBean {


    /**
     * Null means no id has been assigned yet; all other fields are primitives and default to 0.
     */
    private Long id;

    private long timestamp;

    private int type_id;

    /**
     * A separate type code kept next to type_id; both are stored as given, and nothing here links
     * the two.
     */
    private int ui_type_id;

    /**
     * Stored as an int, unlike the long duration_s in SleepCacheBean.
     */
    private int duration_s;

    private int steps;

    /**
     * Calories use float while distance_km uses double, so code copying between the two fields
     * needs a cast.
     */
    private float calories;

    private double distance_km;

    private int heart_rate;

    /**
     * Arguments follow the field declaration order, so the int parameters type_id, ui_type_id,
     * duration_s and steps can be swapped without a compiler error.
     */
    public ExerciseCacheBean(Long id, long timestamp, int type_id, int ui_type_id, int duration_s, int steps, float calories, double distance_km, int heart_rate) {
        this.id = id;
        this.timestamp = timestamp;
        this.type_id = type_id;
        this.ui_type_id = ui_type_id;
        this.duration_s = duration_s;
        this.steps = steps;
        this.calories = calories;
        this.distance_km = distance_km;
        this.heart_rate = heart_rate;
    }

    /**
     * Leaves id null and all numeric fields at 0 or 0.0.
     */
    public ExerciseCacheBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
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

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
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
}
