package com.calvofen.sdk.models.v1;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Kind of a conference, as the backend names it.
 */
public enum ConferenceType {
    SDK_CONF,
    DEMO,
    WHISPER;

    /**
     * Reads the type whatever its case; a missing or unknown name gives SDK_CONF.
     */
    @NonNull
    public static ConferenceType fromId(@Nullable String id) {
        if (null != id) {
            for (ConferenceType type : values()) {
                if (type.name().equalsIgnoreCase(id)) return type;
            }
        }
        // A missing or misspelt type is read as a plain SDK conference.
        return SDK_CONF;
    }
}
