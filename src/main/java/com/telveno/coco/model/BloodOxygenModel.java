package com.telveno.coco.model;

/**
 * Body for posting one blood-oxygen reading to users/{id}/spo2.
 */
public class BloodOxygenModel {

    /**
     * timestamp : 1548660912000
     * spo2 : 0.98
     */

    private long timestamp;
    /**
     * A fraction: the band's 98 % is sent as 0.98.
     */
    private float spo2;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A fraction between 0 and 1; multiply by 100 to show a percentage, so 0.98 is shown as 98.
     */
    public float getSpo2() {
        return spo2;
    }

    public void setSpo2(float spo2) {
        this.spo2 = spo2;
    }

    @Override
    public String toString() {
        return "BloodOxygenModel{" +
                "timestamp=" + timestamp +
                ", spo2=" + spo2 +
                '}';
    }
}
