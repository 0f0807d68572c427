/*
 * Holds the start of a video presentation, including its url, as parsed by Jackson from JSON typed
 * "VideoPresentationStarted"; extra JSON properties are dropped without error.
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
@JsonTypeName("VideoPresentationStarted")
@FromWebsocket
public class VideoPresentationStarted extends Event {
    public String conferenceId, url, key;

    /**
     * Bound to the JSON key userId, so the Java name is free to differ.
     */
    @JsonProperty("userId")
    public String participantId;

    public long timestamp;

    /**
     * Jackson creates the object through this empty constructor, then assigns fields.
     */
    @NoDocumentation
    public VideoPresentationStarted() {
    }

    @Override
    @NoDocumentation
    public String getType() {
        // Same string as the JsonTypeName annotation.
        return "VideoPresentationStarted";
    }
}
