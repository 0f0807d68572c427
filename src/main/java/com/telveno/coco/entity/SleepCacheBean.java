/*
 * Holds one cached sleep record: a nullable id, a timestamp, a type code and a duration. It is
 * read and written field by field by SleepCacheBeanDao, which uses the four-argument constructor
 * and the setters to build and refill it.
 */
package com.telveno.coco.entity;

/**
 * 睡眠缓存bean
 */
public class SleepCacheBean {

    /**
     * Null until the row is first inserted, when the row id assigned by the database is written
     * back here.
     */
    private Long id;

    private long timestamp;

    private int type_id;

    // 持续时间单位为秒
    private long duration_s;

    /**
     * Arguments follow the table's column order, which is the order used by the readEntity call in
     * SleepCacheBeanDao.
     */
    public SleepCacheBean(Long id, long timestamp, int type_id, long duration_s) {
        this.id = id;
        this.timestamp = timestamp;
        this.type_id = type_id;
        this.duration_s = duration_s;
    }

    /**
     * Leaves id null and the other fields at 0.
     */
    public SleepCacheBean() {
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

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public long getDuration_s() {
        return duration_s;
    }

    public void setDuration_s(long duration_s) {
        this.duration_s = duration_s;
    }

    /**
     * Unlike EcgCacheBean, this text includes the id, which prints as "null" before insert.
     */
    @Override
    public String toString() {
        return "SleepCacheBean{" +
                "id=" + id +
                ", timestamp=" + timestamp +
                ", type_id=" + type_id +
                ", duration_s=" + duration_s +
                '}';
    }
}
