/*
 * Checked exception with a fixed message for a caller who is not in the named voice conference
 * kind. It is tagged as a conference-service event and, since it extends Exception, is caught by
 * catch (Exception).
 */
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class NotInDolbyVoiceConferenceException extends Exception {

    @NoDocumentation
    public NotInDolbyVoiceConferenceException() { super("You are not in a dolby voice conference"); }

}
