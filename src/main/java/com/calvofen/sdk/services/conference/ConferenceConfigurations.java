package com.calvofen.sdk.services.conference;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

/**
 * Default options applied when joining a conference. Every flag starts false and the telecom
 * timeout starts at -1, meaning not set.
 */
@AnnotationModel(description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public class ConferenceConfigurations {
    /**
     * If true, join conference with speaker enabled
     */
    public boolean isDefaultOnSpeaker = false;

    /**
     * If true, join conference with video enabled
     */
    public boolean isDefaultVideo = false;

    /**
     * If true, join conference with the microphone muted
     */
    public boolean isDefaultMute = false;

    /**
     * Time to wait for a participant, -1 when not set.
     */
    public long TelecomWaitingForParticipantTimeout = -1;

    /**
     * Whether ICE restart is enabled
     */
    @NoDocumentation
    public boolean isICERestartEnabled;

    /**
     * Prefix for the automatic telecom mode
     * <p>
     * if null, ignored
     */
    @NoDocumentation
    public String automaticTelecomModePrefix = null;

    /**
     * Indicate if we want this conference joined through telecom mode
     */
    @NoDocumentation
    public boolean telecomMode = false;

    /**
     * No-argument constructor so callers can build the defaults and then change single fields.
     */
    @NoDocumentation
    public ConferenceConfigurations() {
    }
}
