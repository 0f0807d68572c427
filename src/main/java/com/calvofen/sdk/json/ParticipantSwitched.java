/*
 * Websocket event reporting that a participant switched, mapped from snake_case conference_id and
 * user_id keys; unknown keys are ignored.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ParticipantSwitched")
@FromWebsocket
public class ParticipantSwitched extends Event {
    @JsonProperty("conference_id")
    public String conferenceId;

    @JsonProperty("user_id")
    public String userId;

    @NoDocumentation
    @Override
    public String getType() {
        return "ParticipantSwitched";
    }
}
