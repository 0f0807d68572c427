package com.calvofen.sdk.media.audio;

import android.support.annotation.NonNull;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;

/**
 * Where the sound of the conference goes; each route stands for one kind of audio device.
 */
public enum AudioRoute {
    ROUTE_HEADSET(DeviceType.WIRED_HEADSET),
    ROUTE_SPEAKER(DeviceType.EXTERNAL_SPEAKER),
    ROUTE_PHONE(DeviceType.INTERNAL_SPEAKER),
    ROUTE_BLUETOOTH(DeviceType.BLUETOOTH),
    ROUTE_MEDIA(DeviceType.NORMAL_MEDIA);

    @NonNull
    private final DeviceType deviceType;

    AudioRoute(@NonNull DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The route of the device's kind; a device of unknown kind plays as media.
     */
    @NonNull
    public static AudioRoute from(@NonNull MediaDevice device) {
        // The first route whose device type matches wins, so each type belongs to one route only.
        for (AudioRoute route : values()) {
            if (route.deviceType.equals(device.deviceType())) return route;
        }
        return ROUTE_MEDIA;
    }

    /**
     * True only for the route from() picks, so a device of unknown kind suits ROUTE_MEDIA alone.
     */
    public boolean isCompatible(@NonNull MediaDevice device) {
        return this == from(device);
    }
}
