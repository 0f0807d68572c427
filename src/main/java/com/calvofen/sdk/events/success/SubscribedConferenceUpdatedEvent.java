/*
 * Carries a conference status update decoded from JSON tagged "ConferenceStatusUpdated", ignoring
 * unknown properties, and converts its participant list into ConferenceUser objects on demand. The
 * JSON type name and the value returned by getType() are the same literal, so a change to one must
 * be made to the other.
 */
package com.calvofen.sdk.events.success;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.models.v1.SdkParticipant;
import com.calvofen.sdk.utils.FromWebsocket;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ConferenceStatusUpdated")
@Deprecated
@FromWebsocket
public class SubscribedConferenceUpdatedEvent extends Event {
    public String conferenceId;

    public String conferenceAlias;

    public List<SdkParticipant> participants;

    public long startTimestamp;

    public boolean isLive;

    /**
     * Builds a new list on each call, and a null participants list gives an empty list rather than
     * null. Each participant must have non-null metadata, because its external name, id and photo
     * URL are read without checks.
     */
    public List<ConferenceUser> asParticipants() {
        List<ConferenceUser> conferenceUsers = new ArrayList<>();

        if (null != participants)
            for (SdkParticipant sdkParticipant : participants) {
                ConferenceUser conferenceUser = new ConferenceUser(sdkParticipant.getUserId(), null, new ParticipantInfo(sdkParticipant.getMetadata().getExternalName(), sdkParticipant.getMetadata().getExternalId(), sdkParticipant.getMetadata().getExternalPhotoUrl()));
                conferenceUser.setStatus(sdkParticipant.getStatus());
                conferenceUsers.add(conferenceUser);
            }

        return conferenceUsers;
    }

    @Override
    @NoDocumentation
    public String getType() {
        return "ConferenceStatusUpdated";
    }

}
