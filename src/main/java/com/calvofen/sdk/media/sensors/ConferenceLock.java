package com.calvofen.sdk.media.sensors;

/**
 * A lock held while a conference runs: the power and Wi-Fi locks, the screen and proximity sensor
 * locks.
 */
public interface ConferenceLock {

    /**
     * @param local true when the local video is on
     */
    void acquire(boolean local);

    void release();

    /**
     * True when the lock is driven by the proximity sensor.
     */
    boolean isProximity();
}
