/*
 * Internal websocket event carrying a refreshed token for a conference. Most fields may be null.
 */
package com.calvofen.sdk.json;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("UpdateToken")
@FromWebsocket
@InternalEvent
public class UpdateTokenEvent extends Event {
    public @Nullable String conferenceAlias;
    public String conferenceId;
    public @Nullable String userId;
    public @Nullable String amu;
    public @Nullable Content content;

    @Override
    public String getType() {
        return "UpdateToken";
    }

    /**
     * Has its own ignoreUnknown, since the outer class's setting does not apply to nested objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Content {
        public @Nullable String access_token;
    }
}
