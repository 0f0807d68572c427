/*
 * Event decoded from JSON whose type is "ConferenceMessageReceived". It carries a conference id,
 * user id, message text, external id and message type, and ignores unknown keys.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.CONFERENCE_MESSAGE_RECEIVED)
@FromWebsocket
@InternalEvent
public class ConferenceMessageReceived extends Event {
    @JsonProperty("conference_id")
    public String conferenceId;

    @JsonProperty("user_id")
    public String userId;

    /**
     * message and externalId have no JsonProperty, so their JSON keys are the field names as
     * written.
     */
    public String message;
    public String externalId;
    @JsonProperty("message_type")
    public String messageType;

    @NoDocumentation
    @Override
    public String getType() {
        return EventNames.CONFERENCE_MESSAGE_RECEIVED;

    }
}
