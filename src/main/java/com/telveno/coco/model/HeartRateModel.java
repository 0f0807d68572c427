package com.telveno.coco.model;

import java.math.BigInteger;

/**
 * Body for posting one heart-rate reading to users/{id}/heart-rate. The fields are public because
 * the upload code fills them directly.
 */
public class HeartRateModel {

    /**
     * timestamp : 1548660912000
     * heart_rate : 72
     */

    public BigInteger timestamp;
    public int heart_rate;
    /**
     * Set once the reading has been paired with a temperature and queued for upload, so it is not
     * paired again. Transient, so it stays out of the posted body.
     */
    private transient boolean upload;

    /**
     * Milliseconds as a BigInteger; 1548660912000 is far past the int limit of 2147483647. It is
     * null until set.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
        this.timestamp = timestamp;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    public boolean isUpload() {
        return upload;
    }

    /**
     * A new model starts false, so every reading is unpaired until it is marked.
     */
    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
