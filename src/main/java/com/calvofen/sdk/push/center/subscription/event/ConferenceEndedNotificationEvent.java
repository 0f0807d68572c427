/*
 * Carries the id and alias of an ended conference as public, mutable fields; it implements
 * BaseNotificationEvent, the empty marker interface the subscription events share.
 */
package com.calvofen.sdk.push.center.subscription.event;

import android.support.annotation.NonNull;

/**
 * A subscribed conference ended.
 */
public class ConferenceEndedNotificationEvent implements BaseNotificationEvent {
    @NonNull
    public String conferenceId;

    @NonNull
    public String conferenceAlias;

    public ConferenceEndedNotificationEvent(@NonNull String conferenceId, @NonNull String conferenceAlias) {
        this.conferenceId = conferenceId;
        this.conferenceAlias = conferenceAlias;
    }
}
