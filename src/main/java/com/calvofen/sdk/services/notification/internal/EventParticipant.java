/*
 * Jackson model for one participant in websocket notifications. Every field is nullable and
 * unknown keys are skipped. The key status maps by field name, and externalAvatarUrl is read from
 * externalPhotoUrl.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventParticipant {

    public @Nullable String status;

    @JsonProperty("userId")
    public @Nullable String userId;

    @Nullable
    public String externalId;

    @Nullable
    public String externalName;

    @Nullable
    @JsonProperty("externalPhotoUrl")
    public String externalAvatarUrl;
}
