package com.calvofen.audio2.devices;

import android.support.annotation.NonNull;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;

/**
 * One audio output the device manager can route the sound to. The connection state is the one the
 * SDK asked for; the platform connection state tells whether the platform has the device at all
 * (plugged in, paired and linked...).
 */
public class MediaDevice {

    @NonNull
    private final String id;

    @NonNull
    private final DeviceType deviceType;

    /**
     * Changed only through the package-private setters below. AudioDeviceManager builds new
     * instances on each listing.
     */
    @NonNull
    private ConnectionState connectionState;

    @NonNull
    private ConnectionState platformConnectionState;

    public MediaDevice(@NonNull String id,
                       @NonNull DeviceType deviceType,
                       @NonNull ConnectionState connectionState,
                       @NonNull ConnectionState platformConnectionState) {
        this.id = id;
        this.deviceType = deviceType;
        this.connectionState = connectionState;
        this.platformConnectionState = platformConnectionState;
    }

    @NonNull
    public String id() {
        return id;
    }

    @NonNull
    public DeviceType deviceType() {
        return deviceType;
    }

    @NonNull
    public ConnectionState connectionState() {
        return connectionState;
    }

    @NonNull
    public ConnectionState platformConnectionState() {
        return platformConnectionState;
    }

    /**
     * Package-private: only code of the devices package can change the states.
     */
    void setConnectionState(@NonNull ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    void setPlatformConnectionState(@NonNull ConnectionState platformConnectionState) {
        this.platformConnectionState = platformConnectionState;
    }

    @Override
    public String toString() {
        // For example: "EXTERNAL_SPEAKER:external_speaker CONNECTED/CONNECTED".
        return deviceType + ":" + id + " " + connectionState + "/" + platformConnectionState;
    }
}
