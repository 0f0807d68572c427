package com.calvofen.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.utils.FromRestAPI;

import java.util.List;

/**
 * Answer of a media start or stop request: the new offer to answer for the participant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@FromRestAPI
public class MediaResponse {
    public String participantId;
    public OfferDescription description;
    public List<OfferCandidate> candidates;

    /**
     * For Jackson; fields absent from the answer stay null, the candidate list included.
     */
    public MediaResponse() {
    }
}
