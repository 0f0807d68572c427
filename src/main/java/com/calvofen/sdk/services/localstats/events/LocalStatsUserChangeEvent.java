/*
 * An immutable event with a participant's id, its statistics info, and its connection state before
 * and after a change. Every field is final and set once by the constructor.
 */
package com.calvofen.sdk.services.localstats.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.LocalStatsUserTypes;

/**
 * Posted when the connection state of a participant, read from its statistics, changes.
 */
public class LocalStatsUserChangeEvent {

    /**
     * May be null, so a listener cannot count on an id to identify the participant; info is marked
     * non-null.
     */
    @Nullable
    public final String userId;

    @NonNull
    public final LocalStatsParticipantInfo info;

    @NonNull
    public final LocalStatsUserTypes previous;

    @NonNull
    public final LocalStatsUserTypes next;

    public LocalStatsUserChangeEvent(@Nullable String userId, @NonNull LocalStatsParticipantInfo info,
                                     @NonNull LocalStatsUserTypes previous, @NonNull LocalStatsUserTypes next) {
        this.userId = userId;
        this.info = info;
        this.previous = previous;
        this.next = next;
    }
}
