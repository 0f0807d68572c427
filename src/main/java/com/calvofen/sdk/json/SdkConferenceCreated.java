/*
 * Websocket payload with the id and alias of a new conference, each bound to its JSON key by
 * @JsonProperty. Unknown keys are ignored, and getType returns the @JsonTypeName constant.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * A conference was created.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.SDK_CONFERENCE_CREATED)
@FromWebsocket
@InternalEvent
public class SdkConferenceCreated extends Event {
    @JsonProperty("conferenceId")
    public String conferenceId;

    @JsonProperty("conferenceAlias")
    public String conferenceAlias;

    @Override
    public String getType() {
        return EventNames.SDK_CONFERENCE_CREATED;
    }
}
