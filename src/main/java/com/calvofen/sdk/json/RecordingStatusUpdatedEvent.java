/*
 * Websocket event reporting a conference's recording status, plus who changed it and when
 * recording started. It ignores unknown keys.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("RecordingStatusUpdated")
@AnnotationEvent(service = AnnotationServiceType.RecordingService)
@FromWebsocket
public class RecordingStatusUpdatedEvent extends Event {

    /**
     * No-arg constructor that Jackson uses to create the object before filling the fields.
     */
    @NoDocumentation
    public RecordingStatusUpdatedEvent() {

    }

    @JsonProperty("conference_id")
    public String conferenceId;
    @JsonProperty("user_id")
    public String participantId;
    @JsonProperty("recording_status")
    public String recordingStatus;
    /**
     * A primitive long, so it stays 0 if start_record_timestamp is absent.
     */
    @JsonProperty("start_record_timestamp")
    public long timeStamp;

    @NoDocumentation
    @Override
    public String getType() {
        return "RecordingStatusUpdated";
    }
}
