/*
 * Maps an outbound-rtp entry of a stats report onto public fields named like its JSON keys, and
 * unknown keys are ignored. toJson builds a new JSONObject from the raw text recorded by
 * StatsBuilderFactory, or returns null if that text is not an object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCOutboundRTPStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type;
    public String id;
    public String codecId;
    public long bytesSent;
    public long packetsSent;
    public String trackId;
    public long ssrc;
    public String transportId;
    public String mediaType;
    public boolean isRemote;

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
