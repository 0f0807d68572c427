/*
 * Event decoded from JSON whose type is "ConferenceStats", holding quality data as a two-level map
 * of Infos records, each with an array of Stats. getScore averages the score of every Stats entry
 * in one Infos record. The one-argument form fills the outer key with CalvofenPreferences.id().
 * The nested classes ignore keys they do not declare.
 */
package com.calvofen.sdk.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.utils.FromWebsocket;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName(EventNames.CONFERENCE_STATS)
@FromWebsocket
public class ConferenceStats extends Event {

    private String conference_id;

    /**
     * The outer key is the first lookup key of getScore and getStats, and the inner key is the
     * second.
     */
    private Map<String, Map<String, Infos>> participantStats;

    @NoDocumentation
    public ConferenceStats() {
    }

    @NoDocumentation
    public String getConference_id() {
        return conference_id;
    }

    @NoDocumentation
    public @Nullable
    Map<String, Map<String, Infos>> getParticipantStats() {
        return participantStats;
    }

    /**
     * Looks up participantStats[CalvofenPreferences.id()][participant], so the given participant
     * is used as the inner key, not the outer one.
     */
    public float getScore(@NonNull String participant) {
        return getScore(CalvofenPreferences.id(), participant);
    }

    /**
     * Returns 0 when either key is missing or the record is null. Example: scores 2, 3 and 4 give
     * 9 / 3 = 3, while an empty stats array gives 0 / max(1, 0) = 0 instead of dividing by zero.
     */
    public float getScore(@NonNull String participant, @NonNull String stats) {
        float result = 0;
        if (participantStats.containsKey(participant)) {
            Map<String, Infos> participantInfo = participantStats.get(participant);
            if (null != participantInfo && participantInfo.containsKey(stats)) {
                Infos info = participantInfo.get(stats);
                if (null != info) {
                    for (Stats item : info.stats) {
                        result += item.score;
                    }
                    result /= Math.max(1, info.stats.length);
                }
            }
        }
        return result;
    }

    public @Nullable
    Infos getStats(@NonNull String id) {
        // The same id serves as both outer and inner key, so this returns participantStats[id][id]
        // or null.
        if (participantStats.containsKey(id)) {
            Map<String, Infos> participantInfo = participantStats.get(id);
            if (null != participantInfo && participantInfo.containsKey(id)) {
                Infos info = participantInfo.get(id);
                return info;
            }
        }

        return null;
    }

    @NoDocumentation
    @Override
    public String getType() {
        return EventNames.CONFERENCE_STATS;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Stats {
        public String lastPkt;
        public long lostPkt;
        public double jitter;
        public String media;
        public String firstPkt;

        public int audioLevel;
        public long recvOct;
        public long recvBitrate;
        public long recvPkt;
        public long ssrc;

        public double fracLostPkt;

        public float score;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Infos {
        public long stunRtt;
        public long estBitrate;
        public boolean master;

        public Stats[] stats;
    }
}
