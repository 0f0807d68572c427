package com.calvofen.sdk.services.telemetry;

import android.support.annotation.NonNull;

/**
 * Posted when the telemetry starts or stops.
 */
public class TelemetryStateUpdated {
    @NonNull
    public final TelemetryState state;

    /**
     * Carries the state the telemetry has just reached.
     */
    public TelemetryStateUpdated(@NonNull TelemetryState state) {
        this.state = state;
    }
}
