/*
 * A MediaEngineException subtype adding nothing but its type; the message comes straight from the
 * description.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class IceCandidateError extends MediaEngineException {
    public IceCandidateError(@NonNull String description) {
        super(description);
    }
}
