/*
 * Websocket event carrying an updated user profile; unknown JSON keys are ignored and getType
 * matches its JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.models.v1.UserProfile;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.ToDelete;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ProfileUpdatedEvent")
@FromWebsocket
@ToDelete
public class ProfileUpdatedEvent extends Event {
    public UserProfile profile;

    @Override
    public String getType() {
        return "ProfileUpdatedEvent";
    }
}
