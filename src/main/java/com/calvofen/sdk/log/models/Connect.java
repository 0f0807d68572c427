/*
 * Payload for the connect report, holding only the session id.
 */
package com.calvofen.sdk.log.models;

import android.support.annotation.NonNull;

public class Connect {
    @NonNull
    public String sessionId;

    public Connect(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }
}
