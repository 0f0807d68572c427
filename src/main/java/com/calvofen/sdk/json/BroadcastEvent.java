/*
 * Event decoded from JSON whose type is "BroadcastEvent". It carries a message text and a
 * participant id, and ignores any key it does not declare.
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
@JsonTypeName(EventNames.BROADCAST_EVENT)
@FromWebsocket
@AnnotationEvent(service = AnnotationServiceType.CommandService)
public class BroadcastEvent extends Event {

    @JsonProperty("message")
    public String message;

    /**
     * The JSON key is "from", so that value lands in participantId.
     */
    @JsonProperty("from")
    public String participantId;

    @NoDocumentation
    public BroadcastEvent() {

    }

    @NoDocumentation
    public BroadcastEvent(String message) {
        this.message = message;
    }

    /**
     * Returns the same name as JsonTypeName, so the decoded type and getType agree.
     */
    @NoDocumentation
    @Override
    public String getType() {
        return EventNames.BROADCAST_EVENT;
    }
}
