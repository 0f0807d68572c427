package com.calvofen.audio.utils;

/**
 * A callback receiving one value.
 */
public interface __Call<TYPE> {
    /**
     * AudioDeviceManager passes a promise of the device list to it.
     */
    void apply(TYPE value);
}
