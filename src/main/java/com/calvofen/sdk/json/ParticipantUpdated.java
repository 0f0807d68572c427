/*
 * Internal websocket event carrying a participant's new status and audio state within a
 * conference. The IDs and the status are read from snake_case JSON keys.
 */
package com.calvofen.sdk.json;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ParticipantUpdated")
@FromWebsocket
@InternalEvent
public class ParticipantUpdated extends Event {
    @JsonProperty("participantType")
    public @Nullable
    String participantType;

    @JsonProperty("user_id")
    public String participantId;

    @JsonProperty("status")
    public String status;

    @JsonProperty("conference_id")
    public String conferenceId;

    @JsonProperty("audio")
    public @Nullable
    Boolean audio;

    @NoDocumentation
    @Override
    public String getType() {
        return "ParticipantUpdated";
    }

    /**
     * Unlike the Boolean field, this never yields null: an absent audio value reads as false.
     */
    public boolean isAudio() {
        return null != audio && audio;
    }
}
