/*
 * Maps a remote-inbound-rtp entry of a stats report. Fields bind by JSON key, and other keys are
 * ignored. toJson parses the stored raw text again into a new JSONObject.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCRemoteInboundRTPStats extends AbstractStats<JSONObject> {
    public String type;
    public String mediaType ;
    public String localId ;
    public long ssrc ;
    /**
     * JsonProperty binds the JSON key "roundTripTime" and, below, "packetsLost" to Java fields
     * with different names; logForUnknownProperties compares the Java names.
     */
    @JsonProperty("roundTripTime")
    public double roundTimeTrip;
    @JsonProperty("packetsLost")
    public long packetLost;
    public long jitter ;

    @Override
    @Nullable
    public String getType() {
        return type;
    }

    @Override
    @Nullable
    public JSONObject toJson() throws JSONException {
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
