package com.calvofen.sdk.media.peer;

import android.support.annotation.NonNull;

/**
 * A session description: its type ("offer" or "answer") and the SDP text.
 */
public class SdpDescription {

    @NonNull
    public String type;

    @NonNull
    public String sdp;

    public SdpDescription(@NonNull String type, @NonNull String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        // Only the type is printed; the SDP text never shows up in strings built from this.
        return "SdpDescription{type='" + type + "'}";
    }
}
