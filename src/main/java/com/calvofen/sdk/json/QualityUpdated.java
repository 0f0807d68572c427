/*
 * Websocket event giving per-participant quality indicators for one conference. It has an explicit
 * no-arg constructor for Jackson.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.models.v1.ConferenceUser;
import com.calvofen.sdk.utils.FromWebsocket;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("QualityUpdated")
@FromWebsocket
public class QualityUpdated extends Event {

    @NoDocumentation
    public QualityUpdated() {

    }

    @NonNull
    @JsonProperty("conference_id")
    public String conferenceId;

    /**
     * The NonNull marks are not checked at runtime, so a missing key still leaves null.
     */
    @NonNull
    @JsonProperty("quality_indicators")
    public List<ConferenceUser> participants;

    @NoDocumentation
    @Override
    public String getType() {
        return "QualityUpdated";
    }
}
