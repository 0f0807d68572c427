package com.calvofen.sdk.events;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calvofen.sdk.json.Event;

/**
 * Base of the events the SDK posts; the optional text tells what happened.
 */
public abstract class BaseEvent extends Event {

    /**
     * Not part of the JSON form of the event; it exists only on the Java side.
     */
    @JsonIgnore
    @Nullable
    private String message;

    /**
     * No message: getMessage then gives null.
     */
    public BaseEvent() {
    }

    public BaseEvent(@Nullable String message) {
        this.message = message;
    }

    @JsonIgnore
    @Nullable
    public String getMessage() {
        return message;
    }
}
