/*
 * Websocket message announcing an ended conference. It is deserialized like the created message,
 * and getType matches @JsonTypeName. to maps it onto ConferenceEndedNotificationEvent.
 */
package com.calvofen.sdk.services.notification.internal;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.push.center.subscription.event.ConferenceEndedNotificationEvent;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.utils.Opt;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ConferenceEndedNotification")
@FromWebsocket
@InternalEvent
public class WebSocketConferenceEnded extends Event {

    public @NonNull
    EventConference conference;

    @Override
    public @NonNull
    String getType() {
        return "ConferenceEndedNotification";
    }

    /**
     * Passes the conference id, then the alias. Each comes through Opt with an empty-string
     * fallback, so an absent conference block produces empty strings.
     */
    public ConferenceEndedNotificationEvent to() {
        return new ConferenceEndedNotificationEvent(Opt.of(conference).then(c -> c.conferenceId).or(""),
                Opt.of(conference).then(c -> c.conferenceAlias).or("")
        );
    }
}
