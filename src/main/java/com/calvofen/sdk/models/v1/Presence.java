package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Presence of a user on one of its devices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Presence {
    public String userId;
    public String deviceId;
    /**
     * The raw status string, as sent.
     */
    public String status;

    public Presence() {
    }
}
