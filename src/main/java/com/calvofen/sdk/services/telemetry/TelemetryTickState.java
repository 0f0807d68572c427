package com.calvofen.sdk.services.telemetry;

/**
 * What the last tick of the telemetry did: keep the sample for later, or send the batch.
 */
public enum TelemetryTickState {
    /**
     * Each tick reports exactly one of these two states.
     */
    AGGREGATE,
    POST
}
