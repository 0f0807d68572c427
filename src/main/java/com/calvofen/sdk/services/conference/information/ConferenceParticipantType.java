/*
 * Lists the roles a local participant can hold in a conference. ConferenceInformation starts as
 * NORMAL, and its isListener and isBroadcaster methods test for the other two roles.
 */
package com.calvofen.sdk.services.conference.information;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public enum ConferenceParticipantType {
    NORMAL,
    LISTENER,
    BROADCASTER
}
