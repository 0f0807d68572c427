/*
 * Maps a remote-candidate entry of a stats report. Jackson fills the public fields whose names
 * match JSON keys and ignores the rest. toJson gives a new JSONObject parsed from the stored raw
 * text, or null if that text cannot be parsed as an object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCRemoteCandidateStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type;
    public String id;
    public String ip;
    public String transportId;
    public long priority;
    public long port;
    public String protocol;
    public String candidateType;
    public boolean deleted;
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
