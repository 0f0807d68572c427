/*
 * Base for subscription requests: stores the type string copied from a Subscription and a flag
 * saying whether the request is a network call. Each subclass fixes both values in its own private
 * constructor.
 */
package com.calvofen.sdk.push.center.subscription.register;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService, metaTitle = "Base Subscription for Android | SDK and API | Dolby.io",
        description = "Learn about our BaseSubscription model to see how our Interactivity APIs can work for you. You can get a trial for free today!")
public class BaseSubscription {
    private boolean network = false;

    @NoDocumentation
    public String type;

    private BaseSubscription() {
        this.network = false;
    }

    /**
     * Package-private, and the no-argument constructor is private, so only classes in this package
     * can subclass; this() resets network before the argument overwrites it.
     */
    BaseSubscription(final @NonNull Subscription subscription,
                     boolean network) {
        this();
        this.network = network;
        this.type = subscription.type;
    }

    @JsonIgnore
    @NoDocumentation
    public final boolean isNetworkCall() {
        return network;
    }
}
