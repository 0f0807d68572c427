package com.calvofen.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are ignored, so keys this class lacks do not fail the decode. Keys that are
 * present but missing from the JSON stay at 0, false or null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCInboundRTPStreamStats extends AbstractStats<JSONObject> {
    public String id;

    // timestamp: Timestamp associated with this object.
    public long timestamp;

    // ssrc: SSRC
    public long ssrc;

    // packetsReceived: Total number of RTP data packet received for the object.
    public long packetsReceived;

    // packetsLost: Total number of RTP data packet lost for the object that were transmitted through the network that were not duplicate data packets.
    // Note that packetsLost is a signed number in RFC 3550 as duplications can make the number of packets received greater than the number sent.
    public long packetsLost;

    // fractionLost: Fraction of packet lost that were transmitted through the network for the immediately preceding RTCP sender report interval
    public double fractionLost;

    // bytesReceived: Total number of bytes received for this object.
    public long bytesReceived;

    // jitter: The estimated jitter.
    public double jitter;

    // packetsDiscarded: Total number of RTP data packets for this SSRC that have been discarded due to being duplicates,
    // or arriving outside the channel (header and payload buffers) or reception buffers.
    public long packetsDiscarded;

    public long packetsRepaired;

    public long burstPacketsLost;

    public long burstLossCount;

    public long burstDiscardCount;

    public double burstLossRate;

    public double burstDiscardRate;

    public double gapLossRate;

    public double gapDiscardRate;

    public long framesDecoded;

    public long burstPacketsDiscarded;

    public double roundTripTime;

    public String type; //inbound-rtp
    public String mediaType;//audio
    public String trackId;
    public String transportId;
    public String codecId;
    public boolean isRemote;

    /**
     * With a private constructor, instances are created only by Jackson, which reaches it through
     * reflection, or from within this class.
     */
    private RTCInboundRTPStreamStats() {

    }

    @Override
    @Nullable
    public String getType() {
        return type;
    }

    @Override
    @Nullable
    public JSONObject toJson() throws JSONException {
        // Built from the stored raw text, not from the fields. Null when that text is not an
        // object.
        return StatsBuilderFactory.toJsonObject(getRawJson());
    }

    @Override
    @NonNull
    public String toString() {
        // This is a short summary, not JSON. For example, audio with 120 packets, 9600 bytes and
        // timestamp 1000 prints "inbound := audio 120 9600 1000".
        return "inbound := " + mediaType + " " + packetsReceived + " " + bytesReceived + " " + timestamp;
    }
}
