/*
 * Receives the session description an operation ends with, or null.
 */
package com.calvofen.sdk.media.peer;

import android.support.annotation.Nullable;

public interface PendingPeerCallback {
    void onMessage(@Nullable SdpMessage message);
}
