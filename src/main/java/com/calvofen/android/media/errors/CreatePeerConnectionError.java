/*
 * A MediaEngineException subtype with no added state, so callers can catch it by type.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class CreatePeerConnectionError extends MediaEngineException {
    public CreatePeerConnectionError(@NonNull String description) {
        super(description);
    }
}
