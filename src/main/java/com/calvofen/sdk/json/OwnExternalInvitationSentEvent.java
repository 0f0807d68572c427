/*
 * Internal websocket event listing external contacts invited by the user. Its type name is plural,
 * unlike the class name, and it matches the JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.AnnotationEvent;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.models.v1.InvitedContact;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("OwnExternalInvitationsSentEvent")
@AnnotationEvent(service = AnnotationServiceType.ConferenceService)
@FromWebsocket
@InternalEvent
public class OwnExternalInvitationSentEvent extends Event {
    public String userId;

    /**
     * Read from the externalRequestedEvents key. It is null if the key is absent.
     */
    @JsonProperty("externalRequestedEvents")
    public List<InvitedContact> contacts;

    @Override
    public String getType() {
        return "OwnExternalInvitationsSentEvent";
    }
}
