/*
 * Maps a stream entry of a stats report. The JSON array of track ids binds into a list of strings,
 * other fields bind by key name, and unknown keys are ignored. toJson returns a new JSONObject
 * parsed from the stored raw text, or null if that text is not an object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCStreamStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type; // "stream"
    public String id;// "3uGAePLQ0yoIuTRysFtvJXJfDMHRfsvY1xr0 (string)",
    public String streamIdentifier;// "3uGAePLQ0yoIuTRysFtvJXJfDMHRfsvY1xr0 (string)",
    public List<String> trackIds;// ["<id>", ..]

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
