/*
 * Maps a transport entry of a stats report onto public fields named after its JSON keys, with
 * other keys ignored. dtlsState and the id fields are kept as plain strings without checking their
 * values. toJson parses the raw text recorded by StatsBuilderFactory again and returns null when
 * it is not a JSON object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCTransportStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type; //"transport",
    public String id;// "<is>",
    public long bytesSent;// <byte-count>,
    public long bytesReceived;// <byte-count>,
    public String dtlsState;//" ("new" | "connecting" | "connected" | "closed" | "failed")",
    public String localCertificateId; //" (string)",
    public String remoteCertificateId; //" (string)",
    public String selectedCandidatePairId;// <id>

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
