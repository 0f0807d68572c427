/*
 * Maps a peer-connection entry of a stats report. The private constructor keeps outside code from
 * calling new, so instances come from Jackson deserialization in StatsBuilderFactory. Fields bind
 * by matching JSON key, and other keys are ignored. toJson parses the stored raw text again.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCPeerConnectionStats extends AbstractStats<JSONObject> {
    private RTCPeerConnectionStats() {

    }

    //<{timestamp: <timestamp>, type: "peer-connection", id: <id>, dataChannelsOpened: <int>,dataChannelsClosed: <int>}>
    public long timestamp;
    public String type;
    public String id;
    public long dataChannelsOpened;
    public long dataChannelsClosed;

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
