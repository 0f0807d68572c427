/*
 * Callback contract for invitations: onInvitation receives the decoded InvitationBundle, while
 * onInvitationCanceled receives only an id string identifying the withdrawn invitation.
 */
package com.calvofen.sdk.push.center.invitation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "")
public interface IIncomingInvitationListener {
    public void onInvitation(@NonNull Context context, @NonNull InvitationBundle bundle);

    /**
     * Gets no bundle, so an implementation that needs the inviter's details must keep them from
     * the earlier onInvitation call.
     */
    public void onInvitationCanceled(@NonNull Context context, @NonNull String id);
}
