/*
 * JSON model for the simulcast quality asked for one participant, written by Jackson as the
 * participant id and a one-letter quality code.
 */
package com.calvofen.sdk.services.simulcast;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The video quality asked for one participant when the conference uses simulcast.
 */
public class ParticipantQuality {

    public enum Quality {
        /**
         * Serialized as the single letters l, m and h, not as the enum names.
         */
        @JsonProperty("l")
        LOW,
        @JsonProperty("m")
        MEDIUM,
        @JsonProperty("h")
        HIGH
    }

    @JsonProperty("participantId")
    @NonNull
    public String participantId;

    @JsonProperty("quality")
    @NonNull
    public Quality quality;

    public ParticipantQuality(@NonNull String participantId, @NonNull Quality quality) {
        this.participantId = participantId;
        this.quality = quality;
    }
}
