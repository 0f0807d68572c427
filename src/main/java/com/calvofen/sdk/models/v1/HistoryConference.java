/*
 * Stores one past conference's id, alias, timestamp, duration and user count in public fields;
 * absent numeric keys leave them 0.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A past conference of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryConference {
    public String conferenceId;
    public String conferenceAlias;
    public long conferenceTimestamp;
    public long conferenceDuration;
    public int nbUsers;

    public HistoryConference() {
    }
}
