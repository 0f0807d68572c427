package com.calvofen.sdk.events.sdk;

import android.support.annotation.Nullable;

import com.calvofen.sdk.events.SuccessEvent;
import com.calvofen.sdk.utils.FromSDK;

/**
 * Posted when the session is closed, or was already.
 */
@FromSDK
public class SdkLogoutSuccessEvent extends SuccessEvent {

    /**
     * The message may be null and is passed on unchanged.
     */
    public SdkLogoutSuccessEvent(@Nullable String message) {
        super(message);
    }
}
