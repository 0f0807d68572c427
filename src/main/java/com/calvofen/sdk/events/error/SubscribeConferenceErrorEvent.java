package com.calvofen.sdk.events.error;

import android.support.annotation.Nullable;

import com.calvofen.sdk.events.ErrorEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when subscribing to the events of a conference failed; the message tells why.
 */
@FromSDK
public class SubscribeConferenceErrorEvent extends ErrorEvent {

    /**
     * Passes the reason, which may be null, on to the error event.
     */
    public SubscribeConferenceErrorEvent(@Nullable String message) {
        super(message);
    }
}
