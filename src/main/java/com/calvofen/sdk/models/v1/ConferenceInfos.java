/*
 * Keeps the id, alias, type, owner id and creation time of a newly created conference, read from
 * JSON with unknown keys ignored and exposed through getters only.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The conference described by a creation event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceInfos {

    private String conferenceId;
    private String conferenceAlias;
    private String conferenceType;
    private String ownerId;
    /**
     * A primitive, so an absent key leaves it 0.
     */
    private long createdAt;

    public ConferenceInfos() {
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
