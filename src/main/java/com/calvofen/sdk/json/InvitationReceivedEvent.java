/*
 * Public invitation event that is built from the internal websocket invitation plus a separately
 * resolved inviter Participant. It offers fallbacks for the conference ID and type when fields are
 * missing. The constructor copies every field one for one, so the public object mirrors the
 * internal event at creation time. The id and type helpers read only these copies and never return
 * null.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.Conference;
import com.calvofen.sdk.models.v1.ConferenceType;
import com.calvofen.sdk.utils.FromSDK;
import com.calvofen.sdk.utils.InternalEvent;

@FromSDK
@InternalEvent
public class InvitationReceivedEvent extends Event {

    public String conferenceId;

    @JsonProperty("confAlias")
    public @Nullable
    String conferenceAlias;

    @JsonProperty("userId")
    public @Nullable
    String userId;

    @JsonProperty("participantId")
    public @Nullable
    String participantId;

    @JsonProperty("externalId")
    public @Nullable
    String externalId;

    @JsonProperty("externalName")
    public @Nullable
    String externalName;

    @JsonProperty("externalAvatarUrl")
    public String externalAvatarUrl;

    public @Nullable
    InternalInvitationReceivedEvent.ParticipantInviter inviter;

    @JsonProperty("conferenceInfo")
    public @Nullable
    Conference conference;

    @JsonProperty("confToken")
    public @Nullable
    String conference_token;

    public @Nullable
    Participant inviterParticipantRepresentation;

    /**
     * @hide
     */
    @NoDocumentation
    public InvitationReceivedEvent(@NonNull InternalInvitationReceivedEvent event, @Nullable Participant inviter) {
        // Copies each field from the internal event. The inviter argument is kept apart from
        // event.inviter, which stays in the raw inviter field.
        conferenceId = event.conferenceId;
        conferenceAlias = event.conferenceAlias;
        userId = event.userId;
        participantId = event.participantId;
        externalId = event.externalId;
        externalName = event.externalName;
        externalAvatarUrl = event.externalAvatarUrl;
        this.inviter = event.inviter;
        conference = event.conference;
        conference_token = event.conference_token;
        this.inviterParticipantRepresentation = inviter;
    }

    /**
     * Get the inviter which is available
     */
    public @Nullable
    Participant getInviter() {
        // Returns the Participant given to the constructor, not the raw inviter field, so it is
        // null whenever the caller passed null.
        return inviterParticipantRepresentation;
    }

    /**
     * Get the received conference ID
     *
     * @return the conference ID
     */
    public @NonNull
    String id() {
        // TextUtils.isEmpty treats both null and "" as empty. For example, with conferenceId ""
        // and a conference whose ID is "abc", the result is "abc". With neither present, the
        // result is "".
        String conferenceId;
        if (!TextUtils.isEmpty(this.conferenceId)) {
            return this.conferenceId;
        } else if (null != this.conference) {
            conferenceId = this.conference.getConferenceId();

            if (null != conferenceId) return conferenceId;
        }

        return "";
    }

    /**
     * Get the conference type for this invitation
     *
     * @return the conference type for this invitation
     */
    public @NonNull
    ConferenceType type() {
        // Both the conference and its type must be non-null before the ID is mapped. Otherwise
        // SDK_CONF is returned, so callers always get a value.
        if (null != conference && null != conference.getConferenceType()) {
            return ConferenceType.fromId(conference.getConferenceType());
        }
        return ConferenceType.SDK_CONF;
    }

    @Override
    public String getType() {
        return "InvitationReceivedEvent";
    }
}
