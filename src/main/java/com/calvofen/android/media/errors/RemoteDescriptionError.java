/*
 * A MediaEngineException subtype with no extra members; its description goes straight to the
 * superclass as the message.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class RemoteDescriptionError extends MediaEngineException {
    public RemoteDescriptionError(@NonNull String description) {
        super(description);
    }
}
