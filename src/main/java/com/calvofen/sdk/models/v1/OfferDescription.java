package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The session description the server offers: its ssrc, type and SDP text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDescription {
    /**
     * An SSRC is an unsigned 32-bit value, so a long is needed to hold values above the int range.
     */
    public long ssrc;
    public String type;
    public String sdp;

    public OfferDescription() {
    }
}
