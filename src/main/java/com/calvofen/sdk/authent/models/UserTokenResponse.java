/*
 * Holds the identify answer as Jackson reads it. The private fields are bound by their
 * JsonProperty names, and the no-argument constructor lets Jackson create the object. Unknown
 * properties are skipped, and any field missing from the JSON stays null.
 */
package com.calvofen.sdk.authent.models;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of the identify request: the user's id, its tokens and the websocket to reach.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTokenResponse {

    @JsonProperty("id")
    @Nullable
    private String id;

    @JsonProperty("userToken")
    @Nullable
    private String userToken;

    @JsonProperty("jwtUserToken")
    @Nullable
    private String jwtUserToken;

    @JsonProperty("socketUrl")
    @Nullable
    private String socketUrl;

    public UserTokenResponse() {
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserToken() {
        return userToken;
    }

    @Nullable
    public String getJwtUserToken() {
        return jwtUserToken;
    }

    @Nullable
    public String getSocketUrl() {
        return socketUrl;
    }

    /**
     * Prints only the id, leaving the tokens and the socket URL out.
     */
    @Override
    public String toString() {
        return "UserTokenResponse{id='" + id + "'}";
    }
}
