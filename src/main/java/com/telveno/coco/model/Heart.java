/*
 * Holds a heart-rate period from the health API: its timestamp and local time text, a max/min/avg
 * summary for the whole period and another for sleep, and the list of single readings. Values pass
 * through setters and getters unchanged. toString prints the whole tree, including the nested
 * summaries and each list element, for logging.
 */
package com.telveno.coco.model;

import java.util.List;

/**
 * One day (or week, month) of heart rate from the health API: day and sleep aggregates and,
 * for a day, the single readings.
 */
public class Heart {

    /**
     * timestamp : 1548662400000
     * local_datetime : 2019-01-28T00:00:00+08:00
     * heart_rate : {"max":98,"min":56,"avg":72}
     * sleep_heart_rate : {"max":70,"min":52,"avg":58}
     * heart_rate_enum : [{"timestamp":1548690000000,"details":72}]
     */

    private long timestamp;
    private String local_datetime;
    /**
     * The day and sleep summaries share HeartRateBean. Either is null when not set, and toString
     * then prints "null" rather than failing.
     */
    private HeartRateBean heart_rate;
    private HeartRateBean sleep_heart_rate;
    /**
     * The getter returns this list itself, not a copy. It is null until set.
     */
    private List<HeartRateEnumBean> heart_rate_enum;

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

    public HeartRateBean getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(HeartRateBean heart_rate) {
        this.heart_rate = heart_rate;
    }

    public HeartRateBean getSleep_heart_rate() {
        return sleep_heart_rate;
    }

    public void setSleep_heart_rate(HeartRateBean sleep_heart_rate) {
        this.sleep_heart_rate = sleep_heart_rate;
    }

    public List<HeartRateEnumBean> getHeart_rate_enum() {
        return heart_rate_enum;
    }

    public void setHeart_rate_enum(List<HeartRateEnumBean> heart_rate_enum) {
        this.heart_rate_enum = heart_rate_enum;
    }

    @Override
    public String toString() {
        // String concatenation calls the nested toString methods, and the list prints each element
        // through HeartRateEnumBean.toString. The sample day summary, for example, prints as
        // heart_rate=HeartRateBean{max=98.0, min=56.0, avg=72.0}.
        return "Heart{" +
                "timestamp=" + timestamp +
                ", local_datetime='" + local_datetime + '\'' +
                ", heart_rate=" + heart_rate +
                ", sleep_heart_rate=" + sleep_heart_rate +
                ", heart_rate_enum=" + heart_rate_enum +
                '}';
    }

    /**
     * Maximum, minimum and average over the period; 0 where there was no reading.
     */
    public static class HeartRateBean {
        /**
         * As doubles, a sample max of 98 prints as 98.0, and an average can keep a fraction.
         */
        private double max;
        private double min;
        private double avg;

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getAvg() {
            return avg;
        }

        public void setAvg(double avg) {
            this.avg = avg;
        }

        @Override
        public String toString() {
            return "HeartRateBean{" +
                    "max=" + max +
                    ", min=" + min +
                    ", avg=" + avg +
                    '}';
        }
    }

    /**
     * One reading: the time in milliseconds and the beats per minute.
     */
    public static class HeartRateEnumBean {
        private long timestamp;
        /**
         * Beats per minute as a whole int. details is the key in the sample, so renaming the field
         * or its getter and setter changes the bound property name.
         */
        private int details;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getDetails() {
            return details;
        }

        public void setDetails(int details) {
            this.details = details;
        }

        @Override
        public String toString() {
            return "HeartRateEnumBean{" +
                    "timestamp=" + timestamp +
                    ", details=" + details +
                    '}';
        }
    }
}
