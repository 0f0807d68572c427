/*
 * Websocket message announcing a created conference. Jackson fills the conference block. getType
 * returns the same string as @JsonTypeName, and to turns the message into the push-center
 * ConferenceCreatedNotificationEvent.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.ConferenceCreatedNotificationEvent;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ConferenceCreatedNotification")
@FromWebsocket
@InternalEvent
public class WebSocketConferenceCreated extends Event {

    public @NonNull EventConference conference;

    @Override
    public @NonNull String getType() {
        return "ConferenceCreatedNotification";
    }

    /**
     * Builds the event with the conference id first and the alias second. Each value is read
     * through Opt with "" as the fallback, so a missing block gives empty strings.
     */
    public ConferenceCreatedNotificationEvent to() {
        return new ConferenceCreatedNotificationEvent(Opt.of(conference).then(c -> c.conferenceId).or(""),
                Opt.of(conference).then(c -> c.conferenceAlias).or("")
        );
    }
}
