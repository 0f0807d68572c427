package com.calvofen.sdk.authent.models;

/**
 * Kind of device a user logs in from.
 */
public enum DeviceType {
    /**
     * Sent by name in the identify body, so renaming a constant changes what is sent.
     */
    ANDROID,
    IOS,
    WEB
}
