/*
 * Logout report payload, whose only field is the session id.
 */
package com.calvofen.sdk.log.models;

import android.support.annotation.NonNull;

public class Logout {
    @NonNull
    public String sessionId;

    public Logout(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }
}
