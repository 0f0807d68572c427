package com.calvofen.stats;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes both "track" and "media-source" entries, so fields used by only one kind stay at 0,
 * false or null for the other. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTCMediaStreamTrackStats extends AbstractStats<JSONObject> {
    public long timestamp;
    public String type;
    public String id;
    public String trackIdentifier;

    // remoteSource: Set to false for sending tracks, true for receiving tracks.
    public boolean remoteSource;
    public String kind;

    // ended: A boolean value indicating if the track has ended.
    public boolean ended;

    // detached: A boolean value indicating if the track is detached.
    public boolean detached;

    // frameWidth: Width of the last processed frame in pixels.
    public long frameWidth;

    // frameHeight: Height of the last processed frame in pixels.
    public long frameHeight;

    // framesPerSecond: Number of frames captured per second.
    public double framesPerSecond;

    // framesSent: Total number of frames sent for the object.
    public long framesSent;

    // framesReceived: Total number of frames received for the object.
    public long framesReceived;

    // framesDecoded: Total number of frames correctly decoded for the object.
    public long framesDecoded;

    // framesDropped: Total number of frames dropped for the object.
    public long framesDropped;

    // framesCorrupted: Total number of frames corrupted for the object.
    public long framesCorrupted;

    public long partialFramesLost;

    public long fullFramesLost;

    public double audioLevel;

    public double totalAudioEnergy;

    public double totalSamplesDuration;

    public double echoReturnLoss;

    public double echoReturnLossEnhancement;

    // concealedSamples: Total number of audio samples for which some form of loss concealment was performed in the ongoing playback.
    public long concealedSamples;

    // concealmentEvents: Total number of loss concealment events in the ongoing playback.
    public long concealmentEvents;

    public double jitterBufferDelay;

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
    public String toString() {
        // The raw JSON is included in full, so this string can be long.
        return id + " " + timestamp + "  " + getRawJson();
    }
}
