package com.calvofen.sdk.models.v1;

import android.support.annotation.NonNull;

/**
 * Quality levels of a participant's link, as strings on the wire.
 */
public enum ConferenceQuality {
    /**
     * The wire string is kept apart from the constant name, so renaming a constant does not change
     * what is sent.
     */
    ULTRA_HIGH("ULTRA_HIGH"),
    HIGH("HIGH"),
    MEDIUM("MEDIUM"),
    LOW("LOW");

    @NonNull
    private final String value;

    ConferenceQuality(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String StringValue() {
        return value;
    }
}
