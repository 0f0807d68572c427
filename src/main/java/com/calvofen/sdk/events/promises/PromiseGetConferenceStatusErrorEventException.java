/*
 * Throwable that pairs a conference-status error event with the throwable that came with it. It
 * has no message. The throwable is kept in its own field rather than passed to super, so it is
 * read through getException, and getCause returns null.
 */
package com.calvofen.sdk.events.promises;

import android.support.annotation.NonNull;

import com.calvofen.sdk.events.error.GetConferenceStatusErrorEvent;

public class PromiseGetConferenceStatusErrorEventException extends Throwable {

    @NonNull
    private GetConferenceStatusErrorEvent mEvent;

    @NonNull
    private Throwable mException;

    public PromiseGetConferenceStatusErrorEventException(@NonNull GetConferenceStatusErrorEvent event, @NonNull Throwable exc) {
        mEvent = event;
        mException = exc;
    }

    @NonNull
    public GetConferenceStatusErrorEvent getEvent() {
        return mEvent;
    }

    @NonNull
    public Throwable getException() {
        return mException;
    }
}
