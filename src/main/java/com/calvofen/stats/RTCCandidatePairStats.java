/*
 * Maps one candidate-pair entry of a WebRTC stats report, created by
 * StatsBuilderFactory.parseObject through the polymorphic mapping on AbstractStats. Public field
 * names must match the JSON keys, both for Jackson to bind them and for logForUnknownProperties to
 * count them as known. Keys without a matching field are ignored because of ignoreUnknown. toJson
 * parses the stored raw text again and returns null if that text is not a JSON object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCandidatePairStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type; //"candidate-pair"
    public String id;//" (string, of form "MgAR")"
    public String transportId;//" (string)"
    public String localCandidateId;//" (string)"
    public String remoteCandidateId;//" (string)"
    public String state;//" (string, "succeeded" | "failed" | "in-progress" | "frozen" | "deleted")"
    public String nominated;//" (boolean)"
    public String writable;//" (boolean)"
    public long bytesSent;//" (integer)"
    public long bytesReceived;//" (integer)"
    public double totalRoundTripTime;//" (float)"
    public double currentRoundTripTime;//" (float)"
    public long availableOutgoingBitrate;//" (float)"
    public long requestsSent;//" (integer)"
    public long requestsReceived;//" (integer)"
    public long responsesSent;//" (integer)"
    public long responsesReceived;//" (integer)"
    public long consentRequestsSent;//" (integer)"
    public long priority;//" (integer)"

    @Override
    @Nullable
    public String getType() {
        return type;
    }

    @Override
    @Nullable
    public JSONObject toJson() throws JSONException {
        // Builds a new JSONObject from the raw text on each call, so edits to the returned object
        // do not change this instance.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }
}
