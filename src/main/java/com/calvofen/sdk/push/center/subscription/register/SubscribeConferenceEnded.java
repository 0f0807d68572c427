/*
 * Subscription request of the Ended type bound to one conference alias and flagged as a network
 * call. The public constructor runs the private one, which fixes type and flag, before assigning
 * the alias.
 */
package com.calvofen.sdk.push.center.subscription.register;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        metaTitle = "Conference Ended | Android | Dolby.io",
        description = "Our Subscribe Conference Ended model requests to send a notification informing about an ended conference. Learn more at dolby.io.")
public class SubscribeConferenceEnded extends BaseSubscription {
    @NonNull
    @NoDocumentation
    public String conferenceAlias;

    /**
     * Private, so callers outside the class cannot create an instance without an alias.
     */
    private SubscribeConferenceEnded() {
        super(Subscription.Ended, true);
    }

    public SubscribeConferenceEnded(@NonNull String conferenceAlias) {
        this();
        this.conferenceAlias = conferenceAlias;
    }

    @NoDocumentation
    @Override
    public String toString() {
        // Example: alias "room1" prints SubscribeConferenceEnded{conferenceAlias='room1',
        // type='…'} where type is the string taken from Subscription.Ended.
        return "SubscribeConferenceEnded{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
