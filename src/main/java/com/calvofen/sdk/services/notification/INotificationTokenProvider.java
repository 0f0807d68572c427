/*
 * Contract for a supplier of a notification token: it hands out the token or null, reports whether
 * uploading it is allowed, and logs under a caller-given tag.
 */
package com.calvofen.sdk.services.notification;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing," +
                " HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "",
        service = AnnotationServiceType.NotificationService)
public interface INotificationTokenProvider {

    /**
     * Return the notification token.
     *
     * @return the token, or null if none is available
     */
    @Nullable
    String getToken();

    /**
     * The interface sets no rule for this answer, so each implementation decides it.
     */
    boolean isTokenUploadAllowed();

    void log(@NonNull String tag);
}
