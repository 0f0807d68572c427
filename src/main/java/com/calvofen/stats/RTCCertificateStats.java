/*
 * Maps a certificate entry of a stats report. Jackson binds the public fields by JSON key and
 * ignores any other keys. toJson returns a new JSONObject parsed from the raw text that
 * StatsBuilderFactory stored, or null if that text is not an object.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCCertificateStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type; // "certificate"
    public String id;// "<is>",
    public String fingerprint;// "<fingerprint>",
    public String fingerprintAlgorithm;// "sha-256",
    public String base64Certificate;// "<base64-encoding-of-DER-certificate>"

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
