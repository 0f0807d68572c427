package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An ICE candidate the server offers with a description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferCandidate {
    @JsonProperty("id")
    public String id;

    /**
     * Maps the JSON key "m_line"; without this annotation Jackson would look for "mLine".
     */
    @JsonProperty("m_line")
    public int mLine;

    @JsonProperty("candidate")
    public String candidate;

    public OfferCandidate() {
    }
}
