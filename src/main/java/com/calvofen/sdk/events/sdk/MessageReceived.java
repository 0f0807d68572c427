package com.calvofen.sdk.events.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.utils.FromSDK;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * A message a participant broadcast in a conference; message is its raw text.
 */
@FromSDK
@InternalEvent
public class MessageReceived {

    @Nullable
    public String conferenceId;

    @Nullable
    public String userId;

    /**
     * The only field marked non-null; the conference and user ids may be null.
     */
    @NonNull
    public String message;

    /**
     * The text is stored as given, with no parsing.
     */
    public MessageReceived(@Nullable String conferenceId, @Nullable String userId, @NonNull String message) {
        this.conferenceId = conferenceId;
        this.userId = userId;
        this.message = message;
    }
}
