package com.calvofen.sdk.models.v1;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Status of a participant in a conference, as the backend names it.
 */
public enum ConferenceParticipantStatus {
    RESERVED,
    INACTIVE,
    DECLINE,
    IN_PROGRESS,
    CONNECTING,
    ON_AIR,
    KICKED,
    LEFT,
    ERROR,
    WARNING,
    /**
     * UNKNOWN is also the status a participant starts with.
     */
    UNKNOWN;

    /**
     * Reads the status whatever its case; a missing or unknown name gives UNKNOWN.
     */
    @NonNull
    public static ConferenceParticipantStatus fromString(@Nullable String status) {
        if (null != status) {
            for (ConferenceParticipantStatus value : values()) {
                // Case is ignored, so "on_air" reads as ON_AIR; "on-air" does not match and gives
                // UNKNOWN.
                if (value.name().equalsIgnoreCase(status)) return value;
            }
        }
        return UNKNOWN;
    }
}
