package com.calvofen.sdk.services.telemetry;

import android.support.annotation.NonNull;

/**
 * Posted at each tick of the telemetry.
 */
public class TelemetryTickUpdated {
    @NonNull
    public final TelemetryTickState state;

    /**
     * One event per tick, telling whether that tick aggregated or posted.
     */
    public TelemetryTickUpdated(@NonNull TelemetryTickState state) {
        this.state = state;
    }
}
