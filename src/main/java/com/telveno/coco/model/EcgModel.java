package com.telveno.coco.model;

/**
 * One ECG result of the health summary; the screen reads its HRV index, where 0 means none.
 */
public class EcgModel {

    /**
     * timestamp : 1548900721000
     * hrv_index : 80
     */

    private long timestamp;
    /**
     * Because this is an int, a missing hrv_index reads as 0, the same as no result.
     */
    private int hrv_index;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getHrv_index() {
        return hrv_index;
    }

    public void setHrv_index(int hrv_index) {
        this.hrv_index = hrv_index;
    }
}
