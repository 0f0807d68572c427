/*
 * Reports a WebRTC peer connection state for one peer id; it is built in code, not mapped from
 * JSON.
 */
package com.calvofen.sdk.events.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.PeerConnection;

public class PeerConnectionStatusChangedEvent {
    @Nullable
    public PeerConnection.PeerConnectionState state;

    @NonNull
    public String peer;

    /**
     * Leaves peer null, so it must be set before the event is used.
     */
    public PeerConnectionStatusChangedEvent() {

    }

    public PeerConnectionStatusChangedEvent(@NonNull String peerId, @Nullable PeerConnection.PeerConnectionState state) {
        this.peer = peerId;
        this.state = state;
    }
}
