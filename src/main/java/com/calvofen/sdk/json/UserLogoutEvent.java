/*
 * Websocket event for a user logout, carrying the user ID and presence; unknown JSON keys are
 * ignored.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.v1.Presence;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.ToDelete;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("UserLogoutEvent")
@FromWebsocket
@ToDelete
public class UserLogoutEvent extends Event {
    public String userId;
    public Presence presence;

    @NoDocumentation
    @Override
    public String getType() {
        return "UserLogoutEvent";
    }
}
