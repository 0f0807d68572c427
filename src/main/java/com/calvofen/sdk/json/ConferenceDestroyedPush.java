/*
 * Websocket payload that names the destroyed conference by id and alias, each bound by
 * @JsonProperty to its JSON key. Any other keys in the payload are ignored, and getType returns
 * the same event name as @JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * Sent when a conference is destroyed on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.CONFERENCE_DESTROYED)
@FromWebsocket
@InternalEvent
public class ConferenceDestroyedPush extends Event {
    @JsonProperty("conferenceId")
    public String conferenceId;

    @JsonProperty("conferenceAlias")
    public String conferenceAlias;

    @Override
    public String getType() {
        return EventNames.CONFERENCE_DESTROYED;
    }
}
