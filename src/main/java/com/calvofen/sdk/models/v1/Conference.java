/*
 * Keeps a conference's id, alias and type as read from JSON, ignoring keys it does not declare; it
 * has getters only, so other code can read these three strings but has no method to change them.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The conference an invitation is about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Conference {

    private String conferenceId;
    private String conferenceAlias;
    private String conferenceType;

    public Conference() {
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
}
