/*
 * Mutable Jackson bean for the three optional strings that describe a participant. Jackson builds
 * it with the no-argument constructor and fills the private fields through their @JsonProperty
 * names, ignoring unknown keys. Application code uses the three-argument constructor or the
 * setters. Any field may be null, and nothing here checks or trims the values.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How the application describes a participant: the name shown, its own id for the user and the
 * avatar url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantInfo {

    @JsonProperty("name")
    @Nullable
    private String name;

    @JsonProperty("externalId")
    @Nullable
    private String externalId;

    @JsonProperty("avatarUrl")
    @Nullable
    private String avatarUrl;

    /**
     * Needed by Jackson; every field stays null until a matching key or setter fills it.
     */
    public ParticipantInfo() {
    }

    /**
     * Takes the three values as given; nulls are kept, not replaced.
     */
    public ParticipantInfo(@Nullable String name, @Nullable String externalId, @Nullable String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(@Nullable String externalId) {
        this.externalId = externalId;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(@Nullable String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Each value is printed inside quotes, and a null field prints as the text null.
     */
    @NonNull
    @Override
    public String toString() {
        return "ParticipantInfo{" +
                "name='" + name + '\'' +
                ", externalId='" + externalId + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
