package com.calvofen.sdk.push.center.subscription;

import android.support.annotation.NonNull;

/**
 * The kinds of notification one can subscribe to; type is the name sent in the subscription
 * body.
 */
public enum Subscription {
    /**
     * The type string, not the constant name, is what the subscription body carries; only
     * Invitation has no prefix.
     */
    Invitation("Invitation"),
    Created("Conference.Created"),
    Ended("Conference.Ended"),
    ParticipantJoined("Participant.Joined"),
    ParticipantLeft("Participant.Left");

    @NonNull
    public final String type;

    Subscription(@NonNull String type) {
        this.type = type;
    }
}
