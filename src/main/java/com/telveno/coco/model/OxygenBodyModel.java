/*
 * Pairs a long timestamp with a boolean body flag that starts false; the class only stores and
 * returns these two values.
 */
package com.telveno.coco.model;

public class OxygenBodyModel {
    private long timestamp;
    private boolean body = false;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }
}
