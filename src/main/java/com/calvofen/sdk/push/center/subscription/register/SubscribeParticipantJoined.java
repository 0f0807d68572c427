/*
 * Subscription request of the ParticipantJoined type bound to one conference alias and flagged as
 * a network call. The public constructor chains to the private one, which fixes type and flag,
 * then records the alias.
 */
package com.calvofen.sdk.push.center.subscription.register;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        metaTitle = "Participant Joined | Android | Dolby.io",
        description = "The Subscribe Participant Joined model requests to send a notification informing that a participant joins a conference. Learn more at dolby.io.")
public class SubscribeParticipantJoined extends BaseSubscription {
    @NonNull
    @NoDocumentation
    public String conferenceAlias;

    /**
     * Private, so code outside the class has to go through the constructor that takes an alias.
     */
    private SubscribeParticipantJoined() {
        super(Subscription.ParticipantJoined, true);
    }

    public SubscribeParticipantJoined(@NonNull String conferenceAlias) {
        this();
        this.conferenceAlias = conferenceAlias;
    }

    @NoDocumentation
    @Override
    public String toString() {
        // Example: alias "team" prints SubscribeParticipantJoined{conferenceAlias='team',
        // type='…'} with type copied from Subscription.ParticipantJoined.
        return "SubscribeParticipantJoined{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
