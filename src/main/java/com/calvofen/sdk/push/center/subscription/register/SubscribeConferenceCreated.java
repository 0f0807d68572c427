/*
 * Subscription request of the Created type bound to one conference alias and marked as a network
 * call. The public constructor chains to the private one, which fixes the type and flag, then
 * stores the alias.
 */
package com.calvofen.sdk.push.center.subscription.register;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        metaTitle = "Subscribe Conference | Android | Dolby.io",
        description = "Dolby.io's Subscribe Conference Created model requests to send a notification informing about a created conference. Learn more at dolby.io.")
public class SubscribeConferenceCreated extends BaseSubscription {
    @NonNull
    @NoDocumentation
    public String conferenceAlias;

    /**
     * Private, so code outside the class must supply an alias through the public constructor.
     */
    private SubscribeConferenceCreated() {
        super(Subscription.Created, true);
    }

    public SubscribeConferenceCreated(@NonNull String conferenceAlias) {
        this();
        this.conferenceAlias = conferenceAlias;
    }

    @NoDocumentation
    @Override
    public String toString() {
        // Example: alias "demo" prints SubscribeConferenceCreated{conferenceAlias='demo',
        // type='…'} with type being the string copied from Subscription.Created.
        return "SubscribeConferenceCreated{" +
                "conferenceAlias='" + conferenceAlias + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
