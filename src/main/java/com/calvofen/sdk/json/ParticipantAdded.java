/*
 * Internal websocket event describing a participant added to a conference. Several fields map from
 * snake_case JSON keys, and audio may be missing.
 */
package com.calvofen.sdk.json;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.MetaData;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ParticipantAdded")
@FromWebsocket
@InternalEvent
public class ParticipantAdded extends Event {
    @JsonProperty("participantType")
    public @Nullable
    String participantType;

    public String externalId;
    public String name;
    public MetaData metadata;
    public String status;
    public String avatarUrl;
    @JsonProperty("conference_id")
    public String conferenceId;

    /**
     * The user_id key is stored as participantId.
     */
    @JsonProperty("user_id")
    public String participantId;

    @JsonProperty("conference_alias")
    public String conferenceAlias;

    @JsonProperty("audio")
    public @Nullable
    Boolean audio;

    @Override
    public String getType() {
        return "ParticipantAdded";
    }

    /**
     * A missing audio value counts as false, so null and false give the same result.
     */
    public boolean isAudio() {
        return null != audio && audio;
    }

}
