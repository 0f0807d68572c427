package com.calvofen.sdk.events.error;

import android.support.annotation.Nullable;

import com.calvofen.sdk.events.ErrorEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when the status of a conference could not be read; the message tells why.
 */
@FromSDK
public class GetConferenceStatusErrorEvent extends ErrorEvent {

    /**
     * The message may be null; it is kept as the event's text.
     */
    public GetConferenceStatusErrorEvent(@Nullable String message) {
        super(message);
    }
}
