/*
 * Describes a participant from a conference status answer, with a getter and a setter for each of
 * its three fields and unknown JSON keys ignored.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A participant as the conference status answers list it: its id, status name and metadata.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SdkParticipant {

    private String userId;
    /**
     * Raw text, for example "LEFT"; ConferenceParticipantStatus.fromString maps it to the enum.
     */
    private String status;
    /**
     * Stays null when the JSON has no metadata object.
     */
    private MetaData metadata;

    public SdkParticipant() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MetaData getMetadata() {
        return metadata;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }
}
