/*
 * Throwable with a fixed "You are in a conference" message, marked as a documented model of the
 * conference service. It extends Throwable rather than Exception, so catch (Exception) does not
 * catch it.
 */
package com.calvofen.sdk.events.promises;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;

@AnnotationModel(
        service = AnnotationServiceType.ConferenceService,
        metaTitle = "",
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App."
)
public class InConferenceException extends Throwable {

    @NoDocumentation
    public InConferenceException() { super("You are in a conference"); }

}
