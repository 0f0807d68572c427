/*
 * Lists three notification modes, NONE and two incoming-call presentations, fullscreen and
 * overhead; the enum holds no behavior of its own.
 */
package com.calvofen.sdk.push.center.management;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(service = AnnotationServiceType.NotificationService,
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "")
public enum NotificationMode {
    NONE,
    FULLSCREEN_INCOMING_CALL,
    OVERHEAD_INCOMING_CALL
}
