/*
 * Carries the conference id and alias plus the ParticipantNotification of the one who joined, all
 * public and mutable; it implements the BaseNotificationEvent marker.
 */
package com.calvofen.sdk.push.center.subscription.event;

import android.support.annotation.NonNull;

import com.calvofen.sdk.models.ParticipantNotification;

/**
 * A participant joined a subscribed conference.
 */
public class ParticipantJoinedNotificationEvent implements BaseNotificationEvent {
    @NonNull
    public String conferenceId;

    @NonNull
    public String conferenceAlias;

    /**
     * The constructor stores the given reference, not a copy.
     */
    @NonNull
    public ParticipantNotification participant;

    public ParticipantJoinedNotificationEvent(@NonNull String conferenceId, @NonNull String conferenceAlias, @NonNull ParticipantNotification participant) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
        this.participant = participant;
    }
}
