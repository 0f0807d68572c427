/*
 * Maps a codec entry of a stats report onto public fields named after its JSON keys, ignoring any
 * other keys. toJson parses the raw text stored at creation again into a new JSONObject, or
 * returns null when it is not an object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCodecStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type;// "codec",
    public String id;// "<is>",
    public long payloadType;// <payload-type>, // as used in RTP
    public String mimeType;// "video/vp8",
    public long clockRate;// 90000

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
