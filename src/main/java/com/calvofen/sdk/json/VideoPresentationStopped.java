/*
 * Signals that a video presentation ended; Jackson maps JSON typed "VideoPresentationStopped" onto
 * it, ignoring unknown properties, and unlike the other presentation events it carries no
 * timestamp.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;

@AnnotationEvent(service = AnnotationServiceType.VideoPresentationService)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("VideoPresentationStopped")
@FromWebsocket
public class VideoPresentationStopped extends Event {
    public String conferenceId, key;

    /**
     * Read from the JSON key userId.
     */
    @JsonProperty("userId")
    public String participantId;

    /**
     * Empty constructor for Jackson to instantiate the event.
     */
    @NoDocumentation
    public VideoPresentationStopped() {
    }

    @Override
    @NoDocumentation
    public String getType() {
        // Matches the JsonTypeName annotation on the class.
        return "VideoPresentationStopped";
    }
}
