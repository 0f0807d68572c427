package com.calvofen.sdk.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of an invitation to a conference: the external ids of the invited participants.
 */
public class SdkConferenceInvitation {

    @JsonProperty("participants")
    @NonNull
    public List<String> participants;

    /**
     * Keeps the caller's list itself, not a copy; later changes to it are sent.
     */
    public SdkConferenceInvitation(@NonNull List<String> participants) {
        this.participants = participants;
    }
}
