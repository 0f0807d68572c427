/*
 * Websocket event with the conference and user ids, read by Jackson. JSON keys beyond these fields
 * are skipped rather than failing the read, and getType returns the same constant that
 * @JsonTypeName registers for this class.
 */
package com.calvofen.sdk.events.websocket;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.EventNames;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * The server ended the renegotiation of the peer of a conference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.RENEGOCIATION_ENDED)
@FromWebsocket
@InternalEvent
public class RenegociationEndedEvent extends Event {
    public String conferenceId;
    public String userId;

    @Override
    public String getType() {
        return EventNames.RENEGOCIATION_ENDED;
    }
}
