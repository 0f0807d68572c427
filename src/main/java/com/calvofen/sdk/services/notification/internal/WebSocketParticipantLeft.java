/*
 * Websocket message for a participant leaving a conference. It has the same shape and
 * deserialization as the joined message. to builds a ParticipantLeftNotificationEvent and marks
 * the participant LEFT.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.models.ParticipantNotification;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.push.center.subscription.event.ParticipantLeftNotificationEvent;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ParticipantLeftNotification")
@FromWebsocket
@InternalEvent
public class WebSocketParticipantLeft extends Event {

    public @NonNull EventConference conference;

    /**
     * May be null when the JSON omits it, so each read in to is guarded by Opt.
     */
    public @NonNull EventParticipant participant;

    @Override
    public @NonNull String getType() {
        return "ParticipantLeftNotification";
    }

    /**
     * The conference id and alias come first. ParticipantInfo gets external name, external id and
     * avatar URL in that order.
     */
    public ParticipantLeftNotificationEvent to() {
        // The status is always LEFT whatever the participant's status field says. Each absent
        // string becomes "".
        return new ParticipantLeftNotificationEvent(
                Opt.of(conference).then(c -> c.conferenceId).or(""),
                Opt.of(conference).then(c -> c.conferenceAlias).or(""),
                new ParticipantNotification(
                        Opt.of(participant).then(p -> p.userId).or(""),
                        new ParticipantInfo(
                                Opt.of(participant).then(p -> p.externalName).or(""),
                                Opt.of(participant).then(p -> p.externalId).or(""),
                                Opt.of(participant).then(p -> p.externalAvatarUrl).or("")),
                        ConferenceParticipantStatus.LEFT
                ));
    }
}
