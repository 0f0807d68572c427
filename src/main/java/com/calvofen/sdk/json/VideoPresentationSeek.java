/*
 * Describes a seek within a shared video presentation, deserialized by Jackson from JSON typed
 * "VideoPresentationSeek", with unknown JSON properties ignored rather than failing the parse.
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
@JsonTypeName("VideoPresentationSeek")
@FromWebsocket
public class VideoPresentationSeek extends Event {
    public String conferenceId, key;

    /**
     * Filled from the JSON key userId, not participantId.
     */
    @JsonProperty("userId")
    public String participantId;

    public long timestamp;

    /**
     * Needed by Jackson to instantiate the event before populating it.
     */
    @NoDocumentation
    public VideoPresentationSeek() {
    }

    @Override
    @NoDocumentation
    public String getType() {
        // Kept identical to the JsonTypeName value above.
        return "VideoPresentationSeek";
    }
}
