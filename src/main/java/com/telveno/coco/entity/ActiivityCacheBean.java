package com.telveno.coco.entity;

/**
 * 计步缓存bean: one hour of the band's step count, as uploaded to the activity endpoint.
 */
public class ActiivityCacheBean {

    /**
     * Null until the row is stored, so the database assigns the key.
     */
    private Long id;

    private long timestamp;

    private int steps;

    private float calories;

    private float distance_km;

    /**
     * Argument order must match the DAO's readEntity, which calls this with cursor columns 0 to 4.
     */
    public ActiivityCacheBean(Long id, long timestamp, int steps, float calories, float distance_km) {
        // A null id makes the DAO insert a new row; a set id is bound as that row's key.
        this.id = id;
        this.timestamp = timestamp;
        this.steps = steps;
        this.calories = calories;
        this.distance_km = distance_km;
    }

    /**
     * Leaves id null and every count at 0, so inserting it as is adds a new all-zero hour.
     */
    public ActiivityCacheBean() {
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

    public float getDistance_km() {
        return distance_km;
    }

    public void setDistance_km(float distance_km) {
        this.distance_km = distance_km;
    }
}
