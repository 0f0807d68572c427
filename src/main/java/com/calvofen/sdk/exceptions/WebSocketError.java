/*
 * A MediaEngineException subtype built from a message alone, so it is handled with other media
 * engine errors.
 */
package com.calvofen.sdk.exceptions;

import android.support.annotation.NonNull;

import com.calvofen.android.media.errors.MediaEngineException;

public class WebSocketError extends MediaEngineException {
    public WebSocketError(@NonNull String message) {
        super(message);
    }
}
