/*
 * Puts a participant id, the device information and a timestamp into the body of one device upload
 * of the telemetry. participantId may be null; device may not.
 */
package com.calvofen.sdk.services.telemetry.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Body of the device upload of the telemetry.
 */
public class DeviceStats {
    @Nullable
    public String participantId;

    @NonNull
    public DeviceInformation device;

    public long timestamp;

    public DeviceStats(@Nullable String participantId, @NonNull DeviceInformation device, long timestamp) {
        this.participantId = participantId;
        this.device = device;
        this.timestamp = timestamp;
    }
}
