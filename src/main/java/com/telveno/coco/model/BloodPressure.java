/*
 * Holds one period of blood pressure from the health API: a period timestamp and local time text,
 * a max/min/avg summary for systolic and another for diastolic, and a list of single readings.
 * Setters store each value and getters return it unchanged; nothing here checks or derives a
 * value.
 */
package com.telveno.coco.model;

import java.util.List;

/**
 * One period of blood pressure from the health API: systolic and diastolic aggregates
 * and, for a day, the single readings.
 */
public class BloodPressure {

    /**
     * timestamp : 1548662400000
     * local_datetime : 2019-01-28T00:00:00+08:00
     * systolic : {"max":130,"min":112,"avg":121}
     * diastolic : {"max":85,"min":72,"avg":78}
     * blood_pressure_enum : [{"timestamp":1548690000000,"local_datetime":"2019-01-28 07:40:00","systolic":121,"diastolic":78}]
     */

    private long timestamp;
    private String local_datetime;
    /**
     * Systolic and diastolic use the same nested type. Either stays null until set, and the getter
     * passes that null on, so callers must check it before reading max, min or avg.
     */
    private BloodPressureValueBean systolic;
    private BloodPressureValueBean diastolic;
    /**
     * Null until set. The getter returns this list itself, not a copy, so a caller that changes it
     * changes this object.
     */
    private List<BloodPressureEnumBean> blood_pressure_enum;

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

    public BloodPressureValueBean getSystolic() {
        return systolic;
    }

    public void setSystolic(BloodPressureValueBean systolic) {
        this.systolic = systolic;
    }

    public BloodPressureValueBean getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(BloodPressureValueBean diastolic) {
        this.diastolic = diastolic;
    }

    public List<BloodPressureEnumBean> getBlood_pressure_enum() {
        return blood_pressure_enum;
    }

    public void setBlood_pressure_enum(List<BloodPressureEnumBean> blood_pressure_enum) {
        this.blood_pressure_enum = blood_pressure_enum;
    }

    /**
     * Maximum, minimum and average in mmHg over the period.
     */
    public static class BloodPressureValueBean {
        /**
         * These are doubles, so an average such as 121.5 keeps its fraction, while the single
         * readings below are whole ints.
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
    }

    /**
     * One reading in mmHg with its time.
     */
    public static class BloodPressureEnumBean {
        private long timestamp;
        /**
         * Unlike the period's local_datetime, the sample shows this text without the T and the
         * offset. It is kept as a string and not parsed here.
         */
        private String local_datetime;
        /**
         * Whole mmHg as an int. A reading whose value was never set stays 0, which cannot be told
         * apart from a real zero.
         */
        private int systolic;
        private int diastolic;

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
    }
}
