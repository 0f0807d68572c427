/*
 * Internal websocket event with a peer connection's status for a user and session. Its type name
 * ends in Event, unlike the class name.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("PeerConnectionStatusUpdatedEvent")
@FromWebsocket
@InternalEvent
public class PeerConnectionStatusUpdated extends Event {
    public String conferenceId;
    public String userId;
    public String status;
    public String from;
    public String sessionId;

    @NoDocumentation
    @Override
    public String getType() {
        return "PeerConnectionStatusUpdatedEvent";
    }
}
