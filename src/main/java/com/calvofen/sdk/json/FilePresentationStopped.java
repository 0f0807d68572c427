/*
 * Jackson payload with the conference, file and user ids of a presentation that stopped. Unknown
 * keys are skipped, and getType must keep returning the constant given in @JsonTypeName so both
 * name the same event.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * The presentation of a file ended.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.FILE_PRESENTATION_STOPPED)
@FromWebsocket
@InternalEvent
public class FilePresentationStopped extends Event {
    public String conferenceId;
    public String fileId;

    @JsonProperty("userId")
    public String userId;

    @Override
    public String getType() {
        return EventNames.FILE_PRESENTATION_STOPPED;
    }
}
