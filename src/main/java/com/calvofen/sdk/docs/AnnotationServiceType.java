/*
 * Lists the services that the documentation annotations can point to through their required
 * service element.
 */
package com.calvofen.sdk.docs;

public enum  AnnotationServiceType {
    ConferenceService,
    MediaDeviceService,
    CalvofenSDK,
    RecordingService,
    CommandService,
    AudioService,
    VideoPresentationService,
    FilePresentationService,
    NotificationService,
    ScreenShareService,
    SessionService,
}
