/*
 * Immutable holder of one optional session description and a list of candidate strings, set once
 * in the constructor and read back through the getters.
 */
package com.calvofen.sdk.media.peer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * A session description with the candidates that go with it.
 */
public class SdpMessage {

    /**
     * May be null, so callers of getDescription must check it before reading type or sdp.
     */
    @Nullable
    private final SdpDescription description;

    @NonNull
    private final List<String> candidates;

    public SdpMessage(@Nullable SdpDescription description, @NonNull List<String> candidates) {
        this.description = description;
        this.candidates = candidates;
    }

    @Nullable
    public SdpDescription getDescription() {
        return description;
    }

    @NonNull
    public List<String> getCandidates() {
        // Returns the list passed to the constructor, not a copy, so changes made through either
        // reference are shared.
        return candidates;
    }
}
