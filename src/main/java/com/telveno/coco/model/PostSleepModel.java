/*
 * Holds one sleep upload of a BigInteger timestamp, a type id and a duration, with pass-through
 * accessors and a toString.
 */
package com.telveno.coco.model;

import java.math.BigInteger;

public class PostSleepModel {


    /**
     * timestamp : 1548658983
     * type_id : 1
     * duration_s : 75
     */

    private BigInteger timestamp;
    private int type_id;
    private long duration_s;

    /**
     * Returns null until setTimestamp is called; type_id and duration_s default to 0.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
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
     * Prints the three fields in declaration order.
     */
    @Override
    public String toString() {
        return "PostSleepModel{" +
                "timestamp=" + timestamp +
                ", type_id=" + type_id +
                ", duration_s=" + duration_s +
                '}';
    }
}
