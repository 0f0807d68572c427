package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

/**
 * A participant started to present a converted file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.FILE_PRESENTATION_STARTED)
@FromWebsocket
@InternalEvent
public class FilePresentationStarted extends Event {
    /**
     * Fields absent from the payload stay null, or 0 for imageCount and position.
     */
    public String conferenceId;
    public String fileId;

    @JsonProperty("userId")
    public String userId;

    /**
     * Number of pages of the converted file.
     */
    public int imageCount;

    /**
     * Page shown first.
     */
    public int position;

    @Override
    public String getType() {
        return EventNames.FILE_PRESENTATION_STARTED;
    }
}
