/*
 * Payload for the disconnect report, carrying just the session id.
 */
package com.calvofen.sdk.log.models;

import android.support.annotation.NonNull;

public class Disconnect {
    @NonNull
    public String sessionId;

    public Disconnect(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }
}
