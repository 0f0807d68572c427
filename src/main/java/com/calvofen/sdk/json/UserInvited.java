/*
 * Websocket payload with the conference and the participants that another participant invited,
 * read by Jackson. Unknown keys are skipped, and getType returns the @JsonTypeName constant.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

import java.util.List;

/**
 * Participants were invited to the conference by another participant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.USER_INVITED)
@FromWebsocket
@InternalEvent
public class UserInvited extends Event {
    @JsonProperty("conferenceId")
    public String conferenceId;

    /**
     * Null, not empty, when the payload has no participants key.
     */
    @JsonProperty("participants")
    public List<SdkParticipant> participants;

    @Override
    public String getType() {
        return EventNames.USER_INVITED;
    }
}
