package com.calvofen.sdk.media.audio;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

/**
 * Position of a participant relative to the listener:
 * - angle is the direction of the participant relative to the listener's forward direction.
 * - distance is the distance between the participant and the listener.
 *
 * the angle is relative to the participant Position vs our position
 */
@AnnotationModel(
        service = AnnotationServiceType.ConferenceService,
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = ""
)
public class ParticipantPosition {
    /**
     * Plain mutable value. The private constructor only serves as a chained call from the public
     * one; both fields are always set explicitly.
     */
    public double distance;
    public double angle;
    private ParticipantPosition() {

    }

    /**
     * angle is the participant's direction relative to the listener's forward direction, and
     * distance is how far apart they are.
     */
    public ParticipantPosition(double distance, double angle) {
        this();

        this.distance = distance;
        this.angle = angle;
    }
}
