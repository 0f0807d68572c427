/*
 * Subscription request for invitations; unlike the alias-bound subscriptions it carries no
 * conference alias and is built with network set to false, so isNetworkCall returns false.
 */
package com.calvofen.sdk.push.center.subscription.register;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.push.center.subscription.Subscription;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        metaTitle = "Subscribe Invitation | Android | Dolby.io",
        description = "The Subscribe Invitation model requests to send a notification informing about incoming invitations. Learn more at dolby.io.")
public class SubscribeInvitation extends BaseSubscription {
    public SubscribeInvitation() {
        super(Subscription.Invitation, false);
    }
}
