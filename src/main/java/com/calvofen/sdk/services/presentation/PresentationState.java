package com.calvofen.sdk.services.presentation;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing," +
                " HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "",
        service = AnnotationServiceType.VideoPresentationService
)
public enum PresentationState {
    /**
     * STARTED carries no inline note, unlike the other states below it.
     */
    STARTED,

    PLAY,           // Play a media or resume from pause

    PAUSED,          // pause the media

    SEEK,           // Jump to a desired time

    STOP,           // stop the media

    /**
     * The last constant ends with a semicolon; more members can follow it.
     */
    CONVERTED;         // notify the slide is converted
}
