package com.calvofen.sdk.services.telemetry;

/**
 * Whether the telemetry collects and sends statistics.
 */
public enum TelemetryState {
    STOPPED,
    /**
     * STARTING sits between a start request and STARTED.
     */
    STARTING,
    STARTED
}
