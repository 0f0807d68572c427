/*
 * Carries one hour of step data for upload: a timestamp, steps, calories, distance in kilometres
 * and a source tag. Each value is stored and returned unchanged, and toString prints all five for
 * logging.
 */
package com.telveno.coco.model;

import java.math.BigInteger;

/**
 * Body for posting one hour of steps to users/{id}/activity.
 */
public class PostActivity {

    /**
     * timestamp : 1548658800000
     * steps : 320
     * calories : 12.5
     * distance_km : 0.2
     * source : BT1
     */

    private BigInteger timestamp;
    private int steps;
    /**
     * These are floats, so values such as 12.5 calories or 0.2 km are held to float precision;
     * toString prints 0.2 as 0.2.
     */
    private float calories;
    private float distance_km;
    /**
     * The device the steps came from; the band sends "BT1".
     */
    private String source;

    /**
     * The timestamp is a BigInteger, not a long, and stays null until set; toString then prints
     * timestamp=null.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "PostActivity{" +
                "timestamp=" + timestamp +
                ", steps=" + steps +
                ", calories=" + calories +
                ", distance_km=" + distance_km +
                ", source='" + source + '\'' +
                '}';
    }
}
