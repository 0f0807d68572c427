/*
 * Plain JSON model, not an event, that pairs a participant's info with a set of conference
 * permissions.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
@AnnotationModel(description = "", metaTitle = "", service = AnnotationServiceType.ConferenceService)
public class ParticipantInvited {

    private ParticipantInfo participant;

    /**
     * Not set by the constructor, so it is null until setPermissions is called.
     */
    private Set<ConferencePermission> permissions;

    public ParticipantInvited(ParticipantInfo participant) {
        this.participant = participant;
    }

    public ParticipantInfo getParticipant() {
        return this.participant;
    }

    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }

    public Set<ConferencePermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<ConferencePermission> permissions) {
        this.permissions = permissions;
    }
}
