package com.telveno.coco.entity;

/**
 * 血压缓存bean: one blood-pressure reading, stored by the band cache and also read from the
 * blood_pressure list of the health summary.
 */
public class BloodPressureBean {

    /**
     * Null until the row is stored, so the database assigns the key.
     */
    private Long id;

    private long timestamp;

    private int systolic;

    private int diastolic;

    /**
     * Argument order must match the DAO's readEntity, which calls this with cursor columns 0 to 3.
     */
    public BloodPressureBean(Long id, long timestamp, int systolic, int diastolic) {
        // Both pressures are stored as given; nothing here checks their range or order.
        this.id = id;
        this.timestamp = timestamp;
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /**
     * Leaves id null and both pressures at 0, so inserting it as is stores 0 over 0.
     */
    public BloodPressureBean() {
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
