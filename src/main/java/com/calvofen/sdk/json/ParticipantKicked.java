/*
 * Internal websocket event for a kicked participant, holding identity, metadata, conference and
 * audio details.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.MetaData;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ParticipantKicked")
@FromWebsocket
@InternalEvent
public class ParticipantKicked extends Event {
    public String participantType;
    public String externalId;
    public String name;
    public MetaData metadata;
    public String avatarUrl;
    public String conferenceId;

    /**
     * The JSON key userId is stored as participantId.
     */
    @JsonProperty("userId")
    public String participantId;
    public String conferenceAlias;

    public String dolbyVoiceId;
    /**
     * A Boolean object, so it stays null when the key is absent.
     */
    public Boolean audio;

    @Override
    public String getType() {
        return "ParticipantKicked";
    }
}
