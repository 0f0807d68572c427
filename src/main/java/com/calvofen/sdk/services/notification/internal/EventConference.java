/*
 * Jackson model for the conference block of websocket notifications: it maps the JSON keys
 * confAlias and confId and skips unknown keys.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventConference {

    @JsonProperty("confAlias")
    public @NonNull String conferenceAlias;

    @JsonProperty("confId")
    public @NonNull String conferenceId;
}
