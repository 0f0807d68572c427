/*
 * Internal websocket event sent when the user's own conference is created. It carries the
 * participant ID and the conference details, and uses OwnConferenceCreatedEvent as both its JSON
 * type name and its getType value.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.v1.ConferenceInfos;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("OwnConferenceCreatedEvent")
@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
@FromWebsocket
@InternalEvent
public class OwnConferenceCreated extends Event {
    public String participantId;

    /**
     * Filled from the JSON key conferenceInfo, not from the field name.
     */
    @JsonProperty("conferenceInfo")
    public ConferenceInfos conferenceInfos;

    @Override
    @NoDocumentation
    public String getType() {
        return "OwnConferenceCreatedEvent";
    }
}
