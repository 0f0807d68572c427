/*
 * Jackson payload with the conference, this user and the device taking over. deviceId is the only
 * field that tells this device apart from the new one. Unknown keys are ignored, and getType
 * mirrors @JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * This user joined the conference from another device, which takes the place of this one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.OWN_USER_SWITCH)
@FromWebsocket
@InternalEvent
public class OwnConferenceParticipantSwitch extends Event {
    @JsonProperty("conferenceId")
    public String conferenceId;

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("deviceId")
    public String deviceId;

    @Override
    public String getType() {
        return EventNames.OWN_USER_SWITCH;
    }
}
