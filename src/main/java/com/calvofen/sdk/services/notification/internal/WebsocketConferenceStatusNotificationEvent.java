/*
 * Websocket snapshot of a conference's state, read by Jackson. It carries the id, alias, start
 * time, live flag and the participant list. Unknown keys are skipped. asParticipants converts the
 * raw participant list into ParticipantNotification objects. Unlike the joined and left messages,
 * each participant's status is taken from its own status string.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ConferenceStatusNotification")
@FromWebsocket
public class WebsocketConferenceStatusNotificationEvent extends Event {

    @Nullable
    @JsonProperty("confId")
    public String conferenceId;

    @Nullable
    @JsonProperty("confAlias")
    public String conferenceAlias;

    /**
     * A primitive long, so a missing startTimestamp key leaves 0.
     */
    @Nullable
    @JsonProperty("startTimestamp")
    public long startTimestamp;

    /**
     * A primitive boolean read from the key live, so it stays false when the key is absent.
     */
    @Nullable
    @JsonProperty("live")
    public boolean isLive;

    /**
     * Mapped by field name from participants. It is null when the key is missing.
     */
    public List<EventParticipant> participants;

    @Override
    @NoDocumentation
    public String getType() {
        return "ConferenceStatusNotification";
    }

    /**
     * A null list is replaced by an empty ArrayList, so the result for it is empty. Each entry
     * goes through Map.map. A missing status becomes "", which
     * ConferenceParticipantStatus.fromString then converts.
     */
    public List<ParticipantNotification> asParticipants() {
        return Map.map(Opt.of(participants).or(new ArrayList<>()),
                participant -> new ParticipantNotification(
                        Opt.of(participant).then(p -> p.userId).or(""),
                        new ParticipantInfo(
                                Opt.of(participant).then(p -> p.externalName).or(""),
                                Opt.of(participant).then(p -> p.externalId).or(""),
                                Opt.of(participant).then(p -> p.externalAvatarUrl).or("")),
                        ConferenceParticipantStatus.fromString(Opt.of(participant).then(p -> p.status).or(""))
                ));
    }
}
