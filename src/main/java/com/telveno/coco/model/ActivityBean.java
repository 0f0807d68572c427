/*
 * Holds one period of step data from the health API. It carries the period's time as epoch
 * milliseconds and as local ISO-8601 text with its offset. It also holds the period's totals of
 * steps, calories and kilometres and, for a day, the single step records. The field names match
 * the JSON keys in the sample below.
 */
package com.telveno.coco.model;

import java.util.List;

/**
 * One period of steps from the health API: totals and, for a day, the single step records.
 */
public class ActivityBean {

    /**
     * timestamp : 1548662400000
     * local_datetime : 2019-01-28T00:00:00+08:00
     * steps : 5210
     * calories : 210.5
     * distance_km : 3.6
     * activity_enum : [{"timestamp":1548687600000,"steps":320}]
     */

    private long timestamp;
    private String local_datetime;
    private int steps;
    /**
     * Calories and distance are doubles here, while ActiivityCacheBean stores them as floats, so
     * copying them there narrows them.
     */
    private double calories;
    private double distance_km;
    /**
     * Stays null when the JSON has no activity_enum key, so check it before iterating.
     */
    private List<ActivityEnumBean> activity_enum;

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

    public List<ActivityEnumBean> getActivity_enum() {
        return activity_enum;
    }

    public void setActivity_enum(List<ActivityEnumBean> activity_enum) {
        this.activity_enum = activity_enum;
    }

    /**
     * One step record: its time in milliseconds and the steps counted.
     */
    public static class ActivityEnumBean {
        /**
         * Epoch milliseconds; in the sample the record's 1548687600000 is 25200000 ms, or 7 hours,
         * after the period's 1548662400000.
         */
        private long timestamp;
        private int steps;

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
    }
}
