package com.telveno.coco.entity;

/**
 * 心率缓存bean: one heart-rate reading of the band.
 */
public class HearRateBean {

    /**
     * Null until the row is stored, so the database assigns the key.
     */
    private Long id;

    private long timestamp;

    private int heart_rate;

    /**
     * Argument order must match the DAO's readEntity, which calls this with cursor columns 0 to 2.
     */
    public HearRateBean(Long id, long timestamp, int heart_rate) {
        // A null id makes the DAO insert a new row with a fresh key.
        this.id = id;
        this.timestamp = timestamp;
        this.heart_rate = heart_rate;
    }

    /**
     * Leaves id null, timestamp 0 and heart rate 0.
     */
    public HearRateBean() {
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

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        // The column is NOT NULL INTEGER. An int cannot be null, so an unset rate is stored as 0.
        this.heart_rate = heart_rate;
    }
}
