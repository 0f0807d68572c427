/*
 * Websocket payload with the offer for one participant, given by conference, user and external
 * ids, with its display name and avatar. It also holds the session description and ICE candidates
 * to answer. Unknown keys are ignored, and getType mirrors @JsonTypeName.
 */
package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.utils.FromWebsocket;
import com.calvofen.sdk.utils.InternalEvent;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;

import java.util.List;

/**
 * A new offer from the server for the peer of the conference, to answer by a renegotiation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.OFFER_CREATED)
@FromWebsocket
@InternalEvent
public class OfferCreated extends Event {
    @JsonProperty("conferenceId")
    public String conferenceId;

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("externalId")
    public String externalId;

    public String name;
    public String avatarUrl;

    /**
     * Jackson leaves these fields null when their keys are absent; no empty default is created, so
     * readers must check both before use.
     */
    public OfferDescription description;
    public List<OfferCandidate> candidates;

    @Override
    public String getType() {
        return EventNames.OFFER_CREATED;
    }
}
