package com.telveno.coco.model;

import java.math.BigInteger;

/**
 * Body for posting one temperature reading to users/{id}/temperature. The fields are public
 * because the upload code fills them directly.
 */
public class TemperModel {

    /**
     * timestamp : 1548660912000
     * temperature : 36.5
     */

    public BigInteger timestamp;
    /**
     * Degrees Celsius, for example 36.5.
     */
    public double temperature;
    /**
     * Set once the reading has been paired with a heart rate and queued for upload, so it is not
     * paired again. Transient, so it stays out of the posted body.
     */
    private transient boolean upload;

    /**
     * This is a BigInteger, as in HeartRateModel, so compare timestamps from both with equals, not
     * ==.
     */
    public BigInteger getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(BigInteger timestamp) {
        this.timestamp = timestamp;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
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
