/*
 * A MediaEngineException subtype that only passes its description on as the message.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class DvcError extends MediaEngineException {
    public DvcError(@NonNull String description) {
        super(description);
    }
}
