package com.calvofen.sdk.events;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.docs.NoDocumentation;

/**
 * Success event that can be built with or without a uuid. Its getType is only a placeholder.
 */
public class SuccessEvent extends BaseEvent {
    public SuccessEvent() {
    }

    public SuccessEvent(String uuid) {
        super(uuid);
    }

    @Override
    @NoDocumentation
    @NonNull
    public String getType() {
        // The log tag stays fixed while the message names the runtime class. Any subclass that
        // does not override this method reports "INVALID TYPE".
        Log.d(SuccessEvent.class.getSimpleName(), "getType: INVALID CALL FOR " + getClass().getSimpleName());
        return "INVALID TYPE";
    }
}
