/*
 * A MediaEngineException subtype with no fields, so it can be told apart only by type.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class MediaStreamError extends MediaEngineException {
    public MediaStreamError(@NonNull String description) {
        super(description);
    }
}
