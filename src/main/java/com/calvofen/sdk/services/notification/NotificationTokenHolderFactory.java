/*
 * Non-instantiable holder for one process-wide notification token provider that other code reads
 * and assigns.
 */
package com.calvofen.sdk.services.notification;

import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing," +
                " HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "",
        service = AnnotationServiceType.NotificationService)
public class NotificationTokenHolderFactory {

    /**
     * This field is public, static and mutable, and stays null until some caller assigns it, so
     * readers must handle null.
     */
    public @Nullable
    static INotificationTokenProvider provider;

    private NotificationTokenHolderFactory() {

    }
}
