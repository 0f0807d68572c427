package com.telveno.coco.entity;

/**
 * 血氧缓存bean: one blood-oxygen reading of the band.
 */
public class BloodOxygenBean {

    /**
     * Null until the row is stored, so the database assigns the key.
     */
    private Long id;

    private long timestamp;

    /**
     * A fraction, as uploaded: 0.98 for 98 %.
     */
    private float spo2;

    /**
     * Argument order must match the DAO's readEntity, which calls this with cursor columns 0 to 2.
     */
    public BloodOxygenBean(Long id, long timestamp, float spo2) {
        this.id = id;
        this.timestamp = timestamp;
        this.spo2 = spo2;
    }

    /**
     * Leaves id null and spo2 at 0, so inserting it as is stores a reading of 0.
     */
    public BloodOxygenBean() {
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

    public float getSpo2() {
        return spo2;
    }

    /**
     * Takes the fraction, not the percentage: 0.98, not 98.
     */
    public void setSpo2(float spo2) {
        this.spo2 = spo2;
    }
}
