/*
 * Websocket event reporting a paused video presentation, identified by a key, a participant and a
 * conference, with a timestamp.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("VideoPresentationPause")
@AnnotationEvent(service = AnnotationServiceType.VideoPresentationService)
@FromWebsocket
public class VideoPresentationPaused extends Event {

    /**
     * No-arg constructor that Jackson uses to create the object before filling the fields.
     */
    @NoDocumentation
    public VideoPresentationPaused() {

    }

    /**
     * {
     * "timestamp": "...",
     * "key": "...",
     * "userId": "...",
     * "conferenceId": "..."
     * }
     */

    public long timestamp;
    public String key;
    /**
     * The JSON key userId is stored as participantId.
     */
    @JsonProperty("userId")
    public String participantId;
    public String conferenceId;

    @NoDocumentation
    @Override
    public String getType() {
        return "VideoPresentationPause";
    }
}
