/*
 * Event decoded from JSON whose type is "ConferenceEndedEvent". It keeps only the conference id,
 * read from the conference_id key, and ignores every other key.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.CONFERENCE_ENDED)
@FromWebsocket
@InternalEvent
public class ConferenceEnded extends Event {

    @JsonProperty("conference_id")
    public String conferenceId;

    @NoDocumentation
    public ConferenceEnded() {
    }

    /**
     * This name must match JsonTypeName above for encoding and decoding to agree.
     */
    @NoDocumentation
    @Override
    public String getType() {
        return EventNames.CONFERENCE_ENDED;
    }
}
