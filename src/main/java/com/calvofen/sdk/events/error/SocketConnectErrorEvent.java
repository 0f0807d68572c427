package com.calvofen.sdk.events.error;

import android.support.annotation.Nullable;

import com.calvofen.sdk.events.ErrorEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when the websocket could not be connected; the message tells why.
 */
@FromSDK
public class SocketConnectErrorEvent extends ErrorEvent {

    /**
     * Passes the reason, null when none, on to the error event.
     */
    public SocketConnectErrorEvent(@Nullable String message) {
        super(message);
    }
}
