/*
 * A MediaEngineException subtype that only forwards its description, so handlers can catch it by
 * type.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class PeerConnectionDisconnectedError extends MediaEngineException {
    public PeerConnectionDisconnectedError(@NonNull String description) {
        super(description);
    }
}
