/*
 * Reduces one WebRTC stats report to an allowed list of keys, chosen by its type or, when the type
 * is not listed, by its kind. filter picks the list, deep-copies the report and removes every key
 * not on it, comparing case-insensitively. Reports with no matching list are returned unchanged.
 * The lists keyed by type live in a static map that each constructor call fills again with the
 * same entries.
 */
package com.calvofen.sdk.telemetry;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetricsFilter
{
    /**
     * These lists are for reports whose type is not in the map; filter selects one by the kind
     * field.
     */
    private static String[] TRACK_AUDIO = {"type", "id", "kind", "jitterBufferDelay", "jitterBufferEmittedCount", "audioLevel", "totalAudioEnergy"};
    private static String[] TRACK_VIDEO_SENT = {"type", "id", "kind", "frameWidth", "frameHeight", "framesSent"};
    private static String[] TRACK_VIDEO_RECEIVED = {"type", "id", "kind", "jitterBufferDelay", "jitterBufferEmittedCount", "frameWidth", "frameHeight", "framesReceived", "framesDecoded"};

    /**
     * Static and shared by all instances. put on an existing key replaces the array, so building
     * the class again leaves the same content.
     */
    private static HashMap<String, String[]> preallocated_filtered_list_type = new HashMap<>();

    public MetricsFilter()
    {
        // bitrateReceived is kept because BitrateFilter adds it before this filter runs, so the
        // computed rate survives the trimming.
        preallocated_filtered_list_type.put("inbound-rtp", new String[]{
                "id", "type", "ssrc", "mediaType",
                "packetsReceived", "bytesReceived", "bitrateReceived", "packetsLost", "jitter",                 /* can become real stats */
                "trackId",
                "framesDecoded", "keyFramesDecoded",                                                            /* can become real stats */
                "totalInterFrameDelay", "totalSquaredInterFrameDelay",                                          /* can become real stats */
                "framesReceived",                                                                               /* can become real stats */
                "framesDropped",
                "firCount", "pliCount", "nackCount",
                "decoderImplementation", "qpSum"
        });
        preallocated_filtered_list_type.put("outbound-rtp", new String[]{
                "id", "type", "ssrc", "mediaType",
                "packetsSent", "bytesSent", "bitrateSent", "retransmittedPacketsSent", "retransmittedBytesSent",/* can become real stats */
                "contentType",
                "trackId", "nackCount", "firCount", "pliCount",
                "qualityLimitationReason",
                "framesEncoded", "framesSent",                                                                  /* can become real stats */
                "keyFramesEncoded",
                "totalPacketSendDelay",                                                                         /* can become real stats */
                "encoderImplementation", "qpSum"
        });
        preallocated_filtered_list_type.put("remote-inbound-rtp", new String[]{
                "id", "type", "ssrc", "localId",
                "mediaType", "packetsLost", "jitter", "roundTripTime"                                           /* can become real stats */
        });
        preallocated_filtered_list_type.put("stream", new String[]{
                "type", "streamIdentifier", "trackIds"
        });
        // Both bitrate keys are kept because BitrateFilter adds both to these reports. id is not
        // in this list, so it is removed.
        preallocated_filtered_list_type.put("candidate-pair", new String[]{
                "type", "nominated",
                "availableOutgoingBitrate", "availableIncomingBitrate",
                "bytesSent", "bytesReceived", "totalRoundTripTime", "currentRoundTripTime",                      /* can become real stats */
                "requestsReceived", "requestsSent",
                "responsesReceived", "responsesSent",
                "consentRequestsSent", /*unmapped by bitrate filter*/
                "bitrateReceived", "bitrateSent"
        });
    }

    /**
     * Linear scan of the list, ignoring case.
     */
    private boolean contains(String[] accepted, @NonNull String value)
    {
        for (String accept : accepted)
        {
            if (value.equalsIgnoreCase(accept)) return true;
        }

        return false;
    }

    public JsonObject filter(@NonNull JsonObject jsonObject)
    {
        // A missing type finds no entry in the map, so the kind field decides.
        String type = jsonObject.has("type") ? jsonObject.get("type").getAsString() : "";

        String[] values_to_keep = null;

        if (preallocated_filtered_list_type.containsKey(type)) values_to_keep = preallocated_filtered_list_type.get(type);
        else if (jsonObject.has("kind"))
        {
            String kind = jsonObject.get("kind").getAsString();
            if ("audio".equalsIgnoreCase(kind))
            {
                values_to_keep = TRACK_AUDIO;
            } else if ("video".equalsIgnoreCase(kind))
            {
                // A video report holding jitterBufferDelay or framesReceived is treated as a
                // received track; otherwise it gets the sent list.
                if (jsonObject.has("jitterBufferDelay") || jsonObject.has("framesReceived"))
                {
                    values_to_keep = TRACK_VIDEO_RECEIVED;
                } else
                {
                    values_to_keep = TRACK_VIDEO_SENT;
                }
            }
        }

        // A report with neither a known type nor an audio or video kind is returned as the same
        // object, with all its keys.
        if (null != values_to_keep)
        {
            // Trimming the copy leaves the caller's object untouched.
            jsonObject = jsonObject.deepCopy().getAsJsonObject();
            // Keys are collected first and removed afterwards, so the key set is not changed while
            // it is being iterated.
            List<String> list = new ArrayList<>();
            for (String key : jsonObject.keySet())
            {
                if (!contains(values_to_keep, key))
                {
                    list.add(key);
                }
            }

            for (String key : list)
            {
                jsonObject.remove(key);
            }
        }

        return jsonObject;
    }
}
