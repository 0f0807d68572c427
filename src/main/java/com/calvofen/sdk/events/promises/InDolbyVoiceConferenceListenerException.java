/*
 * Throwable with a fixed message for a caller who is in that voice conference kind as a listener.
 * It is marked as a conference-service model and is not caught by catch (Exception).
 */
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationModel(service = AnnotationServiceType.ConferenceService, metaTitle = "", description = "")
public class InDolbyVoiceConferenceListenerException extends Throwable {

    @NoDocumentation
    public InDolbyVoiceConferenceListenerException() { super("You are in a dolby voice conference and listener"); }

}
