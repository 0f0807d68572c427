/*
 * Throwable with a fixed message saying the caller is already in the voice conference kind that
 * the message names. It is tagged as a conference-service event and is not caught by catch
 * (Exception).
 */
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class InDolbyVoiceConferenceException extends Throwable {

    @NoDocumentation
    public InDolbyVoiceConferenceException() { super("You are in a dolby voice conference"); }

}
