/*
 * Packages one telemetry message. It builds a MetricsHolder from the raw stats and the previous
 * holder, keeps its metrics object, and turns the alarm map into an object that maps alarm names
 * to severity ordinals. toJson puts these together with the ids, timestamp, type and version.
 */
package com.calvofen.sdk.telemetry;

import com.google.gson.JsonObject;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;

import org.json.JSONArray;

public class WebRTCStats
{
    public final String type = "webrtc";
    public MetricsHolder metricsHolder;
    public JsonObject metrics;
    public JsonObject ragAlarms;
    public String version = "1.1";
    public String conferenceId;
    public String userId;
    public long timestamp;

    /**
     * The clock time set here is overwritten by the timestamp argument in the public constructor.
     */
    private WebRTCStats()
    {
        timestamp = System.currentTimeMillis();
    }

    public WebRTCStats(String conferenceId, String userId, HashMap<String, JSONArray> stats, MetricsHolder lastMetrics, long timestamp, HashMap<DvcAlarm, DvcSeverity> dvcAlarms)
    {
        this();
        this.conferenceId = conferenceId;
        this.userId = userId;
        metricsHolder = new MetricsHolder(stats, timestamp, lastMetrics);
        metrics = metricsHolder.metrics;
        this.timestamp = timestamp;
        this.ragAlarms = new JsonObject();

        // Each alarm is stored under its enum name with the ordinal of its severity, and a null
        // severity becomes the ordinal of UNKNOWN. The number therefore depends on the declaration
        // order of DvcSeverity.
        for (DvcAlarm key : dvcAlarms.keySet())
        {
            DvcSeverity severity = Opt.of(dvcAlarms.get(key)).or(DvcSeverity.UNKNOWN);
            ragAlarms.addProperty(key.name(), severity.ordinal());
        }
    }

    public JsonObject toJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("conferenceId", conferenceId);
        json.addProperty("timestamp", timestamp);
        json.addProperty("type", type);
        json.addProperty("userId", userId);
        json.addProperty("version", version);

        // metrics and ragAlarms are added by reference, not copied.
        json.add("metrics", metrics);
        json.add("ragAlarms", ragAlarms);

        return json;
    }
}
