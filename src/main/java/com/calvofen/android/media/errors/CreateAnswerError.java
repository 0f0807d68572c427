/*
 * A MediaEngineException subtype that only adds its own type; the description becomes the message.
 */
package com.calvofen.android.media.errors;

import android.support.annotation.NonNull;

public class CreateAnswerError extends MediaEngineException {
    public CreateAnswerError(@NonNull String description) {
        super(description);
    }
}
