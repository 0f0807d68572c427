/*
 * Carries a video presentation play event that Jackson builds from JSON typed
 * "VideoPresentationPlay", filling the public fields and skipping any properties the class does
 * not declare.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.utils.FromWebsocket;

@AnnotationEvent(service = AnnotationServiceType.VideoPresentationService)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("VideoPresentationPlay")
@FromWebsocket
public class VideoPresentationPlay extends Event {
    public String conferenceId, key;

    /**
     * The incoming JSON key is userId, so this field can be renamed without breaking parsing.
     */
    @JsonProperty("userId")
    public String participantId;

    public long timestamp;

    /**
     * Jackson uses this no-argument constructor to create the instance before setting its fields.
     */
    @NoDocumentation
    public VideoPresentationPlay() {
    }

    @Override
    @NoDocumentation
    public String getType() {
        // Returns the same text as the JsonTypeName annotation.
        return "VideoPresentationPlay";
    }
}
