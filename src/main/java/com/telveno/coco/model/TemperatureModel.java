/*
 * Holds a body-temperature period from the health API: its timestamp, a max/min/avg summary for
 * the period and another for sleep, and the list of single readings. Unlike Heart, it has no
 * local_datetime text. Values pass unchanged through setters and getters, and toString prints the
 * nested summaries and readings for logging.
 */
package com.telveno.coco.model;

import java.util.List;

/**
 * One day (or week, month) of body temperature from the health API: day and sleep
 * aggregates and, for a day, the single readings.
 */
public class TemperatureModel {

    /**
     * timestamp : 1548662400000
     * temperature : {"max":36.9,"min":36.1,"avg":36.5}
     * sleep_temperature : {"max":36.6,"min":36.2,"avg":36.4}
     * temperature_enum : [{"timestamp":1548690000000,"details":36.5}]
     */

    private long timestamp;
    private TemperatureBean temperature;
    /**
     * Uses the same type as the day summary. It is null when not set, and toString prints that as
     * "null".
     */
    private TemperatureBean sleep_temperature;
    /**
     * Returned as the stored list, not a copy. Null until set.
     */
    private List<TemperatureEnumBean> temperature_enum;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TemperatureBean getTemperature() {
        return temperature;
    }

    public void setTemperature(TemperatureBean temperature) {
        this.temperature = temperature;
    }

    public TemperatureBean getSleep_temperature() {
        return sleep_temperature;
    }

    public void setSleep_temperature(TemperatureBean sleep_temperature) {
        this.sleep_temperature = sleep_temperature;
    }

    public List<TemperatureEnumBean> getTemperature_enum() {
        return temperature_enum;
    }

    public void setTemperature_enum(List<TemperatureEnumBean> temperature_enum) {
        this.temperature_enum = temperature_enum;
    }

    @Override
    public String toString() {
        // Each nested bean prints through its own toString; the sample day summary, for example,
        // prints as temperature=TemperatureBean{max=36.9, min=36.1, avg=36.5}.
        return "TemperatureModel{" +
                "timestamp=" + timestamp +
                ", temperature=" + temperature +
                ", sleep_temperature=" + sleep_temperature +
                ", temperature_enum=" + temperature_enum +
                '}';
    }

    /**
     * Maximum, minimum and average in degrees Celsius; 0 where there was no reading.
     */
    public static class TemperatureBean {
        /**
         * Doubles, so 36.5 keeps its fraction. This type is separate from TodayHealth's
         * TemperatureBean, which holds a float reading.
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
            return "TemperatureBean{" +
                    "max=" + max +
                    ", min=" + min +
                    ", avg=" + avg +
                    '}';
        }
    }

    /**
     * One reading: the time in milliseconds and the temperature.
     */
    public static class TemperatureEnumBean {
        private long timestamp;
        /**
         * A double in degrees, unlike the float that TodayHealth keeps per reading. details
         * matches the sample key, so renaming the getter or setter changes the bound name.
         */
        private double details;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public double getDetails() {
            return details;
        }

        public void setDetails(double details) {
            this.details = details;
        }

        @Override
        public String toString() {
            // Prints the time and the value together, such as details=36.5, for logging.
            return "TemperatureEnumBean{" +
                    "timestamp=" + timestamp +
                    ", details=" + details +
                    '}';
        }
    }
}
