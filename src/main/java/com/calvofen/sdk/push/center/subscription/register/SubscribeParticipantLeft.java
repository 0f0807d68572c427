/*
 * Subscription request of the ParticipantLeft type bound to one conference alias and flagged as a
 * network call. The public constructor runs the private one, which fixes type and flag, and then
 * stores the alias.
 */
package com.calvofen.sdk.push.center.subscription.register;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        metaTitle = "Participant Left | Android | Dolby.io",
        description = "The Subscribe Participant Left model requests to send a notification informing that a participant leaves a conference. Learn more at dolby.io.")
public class SubscribeParticipantLeft extends BaseSubscription {
    @NonNull
    @NoDocumentation
    public String conferenceAlias;

    /**
     * Private, so code outside the class can only build an instance through the alias-taking
     * constructor.
     */
    private SubscribeParticipantLeft() {
        super(Subscription.ParticipantLeft, true);
    }

    public SubscribeParticipantLeft(@NonNull String conferenceAlias) {
        this();
        this.conferenceAlias = conferenceAlias;
    }

    @NoDocumentation
    @Override
    public String toString() {
        // Example: alias "team" prints SubscribeParticipantLeft{conferenceAlias='team', type='…'}
        // with type copied from Subscription.ParticipantLeft.
        return "SubscribeParticipantLeft{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
