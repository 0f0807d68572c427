/*
 * Checked exception with a fixed "You are not in a conference" message, marked as a documented
 * conference-service model. Unlike its in-conference counterpart, it extends Exception, so catch
 * (Exception) catches it.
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
public class NotInConferenceException extends Exception {

    @NoDocumentation
    public NotInConferenceException() { super("You are not in a conference"); }

}
