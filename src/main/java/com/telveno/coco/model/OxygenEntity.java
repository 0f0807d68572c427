/*
 * Holds one oxygen-saturation record: a timestamp, a local date-time string, a count, two sets of
 * summary statistics and a list of single readings. Values pass through plain getters and setters,
 * but several of them are multiplied by 100 either on the way in or on the way out, so where the
 * scaling happens differs by field. Standard deviations are never scaled.
 */
package com.telveno.coco.model;

import java.util.List;

public class OxygenEntity {

    private long timestamp;
    private String local_datetime;
    private int count;
    private Spo2Bean spo2;
    private SleepSpo2Bean sleep_spo2;
    /**
     * Null until set, and the getter hands back the same list the setter received rather than a
     * copy.
     */
    private List<Spo2EnumBean> spo2_enum;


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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Spo2Bean getSpo2() {
        return spo2;
    }

    public void setSpo2(Spo2Bean spo2) {
        this.spo2 = spo2;
    }

    public SleepSpo2Bean getSleep_spo2() {
        return sleep_spo2;
    }

    public void setSleep_spo2(SleepSpo2Bean sleep_spo2) {
        this.sleep_spo2 = sleep_spo2;
    }

    public List<Spo2EnumBean> getSpo2_enum() {
        return spo2_enum;
    }

    public void setSpo2_enum(List<Spo2EnumBean> spo2_enum) {
        this.spo2_enum = spo2_enum;
    }

    /**
     * Worked example: setMin(0.95) stores 95.0 and getMin returns 95.0 unchanged, while
     * setMax(0.98) stores 0.98 and getMax returns 98.0. Passing an already scaled 95 to setMin
     * would store 9500.0.
     */
    public static class Spo2Bean {
        // min and avg are scaled to percent when set, max when read
        private double min = 0.0;
        private double avg = 0.0;
        private double max = 0.0;
        /**
         * std is stored and returned exactly as given, with no factor of 100.
         */
        private double std = 0.0;

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min * 100.0;
        }

        public double getAvg() {
            return avg;
        }

        public void setAvg(double avg) {
            this.avg = avg * 100.0;
        }

        public double getMax() {
            return max * 100.0;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getStd() {
            return std;
        }

        public void setStd(double std) {
            this.std = std;
        }
    }

    /**
     * Sleep-period statistics keep the raw value and scale min, avg and max only when read:
     * setAvg(0.96) stores 0.96 and getAvg returns 96.0.
     */
    public static class SleepSpo2Bean {

        private double min = 0.0;
        private double avg = 0.0;
        private double max = 0.0;
        private double std = 0.0;

        public double getMin() {
            return min * 100.0;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getAvg() {
            return avg * 100.0;
        }

        public void setAvg(double avg) {
            this.avg = avg;
        }

        public double getMax() {
            return max * 100.0;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public double getStd() {
            return std;
        }

        public void setStd(double std) {
            this.std = std;
        }
    }

    /**
     * One single reading with its own timestamp and date-time string.
     */
    public static class Spo2EnumBean {

        private long timestamp;
        private String local_datetime;
        private double details;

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

        /**
         * details is stored raw and scaled on read, so setDetails(0.9) makes this return 90.0.
         */
        public double getDetails() {
            return details * 100.0;
        }

        public void setDetails(double details) {
            this.details = details;
        }
    }
}
