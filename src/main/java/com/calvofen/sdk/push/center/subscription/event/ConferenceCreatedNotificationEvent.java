/*
 * Carries the id and alias of a created conference as public, mutable fields; it implements
 * BaseNotificationEvent, the empty marker interface the subscription events share.
 */
package com.calvofen.sdk.push.center.subscription.event;

import android.support.annotation.NonNull;

/**
 * A subscribed conference was created.
 */
public class ConferenceCreatedNotificationEvent implements BaseNotificationEvent {
    @NonNull
    public String conferenceId;

    @NonNull
    public String conferenceAlias;

    public ConferenceCreatedNotificationEvent(@NonNull String conferenceId, @NonNull String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }
}
