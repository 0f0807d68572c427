/*
 * Describes one participant of a REST listing; each private field is bound by @JsonProperty to the
 * JSON key of the same name, unknown keys are ignored, and only getters are offered.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A participant as the REST API lists it in a conference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestParticipant {

    @JsonProperty("participantId")
    private String participantId;

    @JsonProperty("externalId")
    private String externalId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("avatarUrl")
    private String avatarUrl;

    /**
     * Kept as raw text; ConferenceParticipantStatus.fromString can turn it into the enum, for
     * example "on_air" into ON_AIR.
     */
    @JsonProperty("status")
    private String status;

    public RestParticipant() {
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStatus() {
        return status;
    }
}
