package com.calvofen.sdk.models.v2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Kind of a chat message; text() is the tag sent on the wire and fromString reads it back.
 */
public enum ChatMessageType {
    /**
     * text is the wire tag; it must stay unique among the constants, because fromString takes the
     * first one that matches.
     */
    TEXT("text");

    @NonNull
    private final String text;

    ChatMessageType(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String text() {
        return text;
    }

    /**
     * Unknown or missing tags are read as TEXT.
     */
    @NonNull
    public static ChatMessageType fromString(@Nullable String text) {
        // A null tag matches nothing, because equalsIgnoreCase(null) is false.
        for (ChatMessageType type : values()) {
            if (type.text.equalsIgnoreCase(text)) return type;
        }
        // With TEXT as the only constant, every input ends up here or matches TEXT.
        return TEXT;
    }
}
