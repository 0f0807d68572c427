/*
 * Event that carries a received InvitationBundle through the BaseNotificationEvent channel.
 */
package com.calvofen.sdk.push.center.subscription.event;

import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.push.center.invitation.InvitationBundle;

@AnnotationEvent(service = AnnotationServiceType.NotificationService)
public class InvitationReceivedNotificationEvent implements BaseNotificationEvent {
    public @NonNull InvitationBundle invitation;

    @NoDocumentation
    public InvitationReceivedNotificationEvent() {

    }

    @NoDocumentation
    public InvitationReceivedNotificationEvent(final @NonNull InvitationBundle invitation) {
        this.invitation = invitation;
    }
}
