package com.calvofen.sdk.events.error;

import android.support.annotation.Nullable;

import com.calvofen.sdk.events.ErrorEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when closing the session failed; the message tells why.
 */
@FromSDK
public class SdkLogoutErrorEvent extends ErrorEvent {

    /**
     * The reason given, which may be null, is passed on as the message.
     */
    public SdkLogoutErrorEvent(@Nullable String message) {
        super(message);
    }
}
