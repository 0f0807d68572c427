package com.calvofen.sdk.services.telemetry;

/**
 * The parts of the SDK whose version the telemetry reports.
 */
public enum SdkEnvironment {
    /**
     * The constant names become the keys of DeviceInformation.versions.
     */
    SDK,
    MEDIA,
    UXKIT
}
