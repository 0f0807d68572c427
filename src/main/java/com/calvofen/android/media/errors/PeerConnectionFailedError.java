/*
 * A MediaEngineException subtype holding no extra data; its description is the message passed to
 * the superclass.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class PeerConnectionFailedError extends MediaEngineException {
    public PeerConnectionFailedError(@NonNull String description) {
        super(description);
    }
}
