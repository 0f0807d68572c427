/*
 * Base type for WebRTC statistics entries, with a Jackson polymorphic mapping that picks the
 * concrete class from each JSON object's "type" property. Each instance keeps the raw JSON text it
 * was built from, and subclasses return that text through toJson. logForUnknownProperties compares
 * the text against the class's public fields and logs keys that appear on only one side.
 */
package com.calvofen.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "type" value selects the subclass; "media-source" and "track" both map to
 * RTCMediaStreamTrackStats, and a name not listed here makes deserialization fail.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = RTCTransportStats.class, name = "transport"),
        @JsonSubTypes.Type(value = RTCMediaStreamTrackStats.class, name = "media-source"),
        @JsonSubTypes.Type(value = RTCMediaStreamTrackStats.class, name = "track"),
        @JsonSubTypes.Type(value = RTCPeerConnectionStats.class, name = "peer-connection"),
        @JsonSubTypes.Type(value = RTCOutboundRTPStats.class, name = "outbound-rtp"),
        @JsonSubTypes.Type(value = RTCInboundRTPStreamStats.class, name = "inbound-rtp"),
        @JsonSubTypes.Type(value = RTCStreamStats.class, name = "stream"),
        @JsonSubTypes.Type(value = RTCCodecStats.class, name = "codec"),
        @JsonSubTypes.Type(value = RTCCertificateStats.class, name = "certificate"),
        @JsonSubTypes.Type(value = RTCLocalCandidateStats.class, name = "local-candidate"),
        @JsonSubTypes.Type(value = RTCRemoteCandidateStats.class, name = "remote-candidate"),
        @JsonSubTypes.Type(value = RTCCandidatePairStats.class, name = "candidate-pair"),
        @JsonSubTypes.Type(value = RTCRemoteInboundRTPStats.class, name = "remote-inbound-rtp")
})

public abstract class AbstractStats<JSONTYPE> {
    @Nullable
    private String rawJson = "{}";

    // Overrides the "{}" initializer, so an instance holds no raw JSON until setRawJson is called.
    protected AbstractStats() {
        rawJson = null;
    }

    protected void setRawJson(@NonNull String rawJson) {
        this.rawJson = rawJson;
    }

    @Nullable
    public String getRawJson() {
        // When unset, "[]" is returned; it parses as an empty array in LocalStats.toJson but
        // cannot be parsed as a JSONObject.
        if (null != rawJson) {
            return rawJson;
        } else {
            return "[]";
        }
    }

    public void logForUnknownProperties() {
        try {
            final String simpleName = getClass().getSimpleName();
            // With no raw JSON set, the "[]" fallback makes this throw JSONException, which the
            // catch below prints, and nothing is logged.
            final JSONObject object = new JSONObject(getRawJson());
            // getFields returns public fields only, including inherited public ones, so private
            // state such as rawJson is never compared.
            final Field[] fields = getClass().getFields();

            //we list the values from the object properties
            for (Field field : fields) {
                if (!object.has(field.getName())) {
                    Log.d("AbstractStats", simpleName + " logForUnknownProperties: object property does not exists in json := " + field.getName());
                }
            }

            //we list the values from the json
            Iterator<String> iterator = object.keys();
            // Each JSON key is checked against every public field name; a key that matches none is
            // logged.
            while (iterator.hasNext()) {
                String key = iterator.next();
                boolean inside = false;
                for (Field field : fields) {
                    if(field.getName().equals(key)){
                        inside = true;
                    }
                }

                if(!inside){
                    Log.d("AbstractStats", simpleName + " logForUnknownProperties: json property does not exists in object := " + key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // JSONTYPE is the JSON shape returned: JSONArray for LocalStats, JSONObject for the per-entry
    // stats classes.
    @Nullable
    public abstract JSONTYPE toJson() throws JSONException;

    @Nullable
    public abstract String getType();
}
