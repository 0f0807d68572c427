/*
 * Jackson model of a websocket message reporting a file presentation update, ignoring unknown JSON
 * keys; getType returns the same name as its JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.utils.FromWebsocket;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("FilePresentationUpdated")
@AnnotationEvent(service = AnnotationServiceType.FilePresentationService)
@FromWebsocket
public class FilePresentationUpdated extends Event {

    public String conferenceId;
    public String fileId;
    /**
     * Primitive int, so it stays 0 when the message has no position key.
     */
    public int position;
    public String userId;

    @Override
    public String getType() {
        return "FilePresentationUpdated";
    }
}
