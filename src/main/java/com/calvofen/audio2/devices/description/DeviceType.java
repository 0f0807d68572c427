package com.calvofen.audio2.devices.description;

/**
 * The kinds of audio output the device manager knows.
 */
public enum DeviceType {
    /** the earpiece */
    INTERNAL_SPEAKER,
    /** the loud speaker */
    EXTERNAL_SPEAKER,
    /**
     * Listed only while a headset is plugged; BLUETOOTH appears once per paired audio device.
     */
    WIRED_HEADSET,
    BLUETOOTH,
    /** the plain media output, outside of a call */
    NORMAL_MEDIA
}
