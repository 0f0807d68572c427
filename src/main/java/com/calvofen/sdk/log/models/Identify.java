/*
 * Payload for the identify report: the session id plus whether the call came from the SDK.
 */
package com.calvofen.sdk.log.models;

import android.support.annotation.NonNull;

public class Identify {
    @NonNull
    public String sessionId;
    public boolean madeFromSdk;

    public Identify(@NonNull String sessionId, boolean madeFromSdk) {
        this.sessionId = sessionId;
        this.madeFromSdk = madeFromSdk;
    }
}
