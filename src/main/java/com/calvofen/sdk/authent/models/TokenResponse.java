package com.calvofen.sdk.authent.models;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Object representing the returned HTTP JSON payload, after a token is issued.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    //region fields

    @JsonProperty("expires_in")
    public int expires_in = 0;

    /**
     * Stays null when the response omits the key; unknown keys are ignored by the class
     * annotation.
     */
    @JsonProperty("access_token")
    @Nullable
    public String access_token;

    @JsonProperty("refresh_token")
    @Nullable
    public String refresh_token;

    //endregion

    //region constructors

    public TokenResponse() {
    }

    public TokenResponse(@Nullable String access_token, @Nullable String refresh_token) {
        this();
        this.access_token = access_token;
        this.refresh_token = refresh_token;
    }

    //endregion

    //region methods

    @Override
    public String toString() {
        // Prints both tokens in clear, so avoid passing this to logs.
        return "{" +
                "access_token := " + access_token +
                "refresh_token := " + refresh_token +
                "}";
    }

    //endregion
}
