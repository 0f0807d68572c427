/*
 * Error event whose uuid is passed to BaseEvent. Its deprecated getType logs a warning on each
 * call.
 */
package com.calvofen.sdk.events;

import android.util.Log;

import com.calvofen.sdk.docs.NoDocumentation;

public class ErrorEvent extends BaseEvent {

    public ErrorEvent(String uuid) {
        super(uuid);
    }

    @Override
    @Deprecated
    @NoDocumentation
    public String getType() {
        Log.d(getClass().getSimpleName(), "getType: warning using getType for deprecated class " + this);
        // Uses the runtime class, so a subclass reports its own simple name rather than
        // ErrorEvent.
        return getClass().getSimpleName();
    }
}
