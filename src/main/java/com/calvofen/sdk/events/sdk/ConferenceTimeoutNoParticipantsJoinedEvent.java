/*
 * Event that carries a single long timeout value, set by its constructor; this class does not fix
 * its unit.
 */
package com.calvofen.sdk.events.sdk;

import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromSDK;

@FromSDK
@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
public class ConferenceTimeoutNoParticipantsJoinedEvent {
    public long timeout;

    @NoDocumentation
    public ConferenceTimeoutNoParticipantsJoinedEvent(long timeout) {
        this.timeout = timeout;
    }
}
