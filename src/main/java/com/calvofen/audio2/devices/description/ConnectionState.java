package com.calvofen.audio2.devices.description;

/**
 * Where a device stands, as seen by the SDK (connectionState) or by the platform
 * (platformConnectionState).
 */
public enum ConnectionState {
    CONNECTED,
    /**
     * AudioDeviceManager only ever sets CONNECTED or DISCONNECTED.
     */
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING
}
