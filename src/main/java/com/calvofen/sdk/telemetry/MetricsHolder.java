/*
 * Builds one snapshot of per-user WebRTC stats from raw JSON arrays, using the previous snapshot
 * to derive bitrates. For each user, the constructor passes the array through
 * LocalStats.filterStatsArray and drops candidate pairs that are not nominated, then stores the
 * result in userStats for the next snapshot. For each report it then finds the matching earlier
 * report, applies BitrateFilter with the elapsed time and trims the keys with MetricsFilter. The
 * trimmed reports go into metrics under the user id, while userStats keeps every key, so later
 * comparisons still see the byte counters.
 */
package com.calvofen.sdk.telemetry;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvofen.sdk.utils.Opt;
import com.calvofen.stats.LocalStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MetricsHolder
{
    private static final String TAG = "MetricsHolder";

    /**
     * The type names handed to LocalStats.filterStatsArray for each user's array.
     */
    private static ArrayList<String> preallocated_filtered_list_type = new ArrayList<>();
    /**
     * Accepts a candidate report only when its nominated value reads as true. A null object, a
     * missing key or an unreadable value gives false.
     */
    private static SpecificFilter filter_candidate = new MetricsHolder.SpecificFilter()
    {
        @Override
        public boolean valid(@Nullable JsonObject object)
        {
            if (null == object) return false;

            try
            {
                if (object.has("nominated"))
                {
                    return asBoolean(object.get("nominated"));
                }
            } catch (Exception e)
            {
            }

            return false;
        }
    };

    /**
     * Reads a JSON boolean, then falls back to a case-insensitive "true" string check. Anything
     * else, including a value that fails both reads, gives false.
     */
    public static boolean asBoolean(JsonElement element)
    {
        try
        {
            return element.getAsBoolean();
        } catch (Exception e)
        {
            try
            {
                return "true".equalsIgnoreCase(element.getAsString());
            } catch (Exception ee)
            {
            }
        }

        return false;
    }

    static
    {
        preallocated_filtered_list_type.add("inbound-rtp");
        preallocated_filtered_list_type.add("outbound-rtp");
        preallocated_filtered_list_type.add("remote-inbound-rtp");
        preallocated_filtered_list_type.add("stream");
        preallocated_filtered_list_type.add("track");
        preallocated_filtered_list_type.add("candidate-pair");
    }

    @NonNull
    public final JsonObject metrics;

    public HashMap<String, JsonArray> userStats;
    private long timestamp;

    /**
     * Shared by the public constructor. It creates the BitrateFilter and the empty metrics object.
     */
    private MetricsHolder()
    {
        bitrateFilter = new BitrateFilter();
        metrics = new JsonObject();
    }

    public MetricsHolder(HashMap<String, JSONArray> stats, long timestamp, @Nullable MetricsHolder lastMetrics)
    {
        this();
        userStats = new HashMap<>();

        HashMap<String, JsonArray> old = Opt.of(lastMetrics).then(last -> last.userStats).orNull();

        //assign timestamp
        this.timestamp = timestamp;
        // For example, timestamps 5000 and 3000 give an elapsed time of 2000 ms. With no previous
        // snapshot the old value defaults to 0, but no bitrates are computed then because there
        // are no old stats.
        double elapsed = timestamp - Opt.of(lastMetrics).then(last -> last.timestamp).or(0L);

        for (Map.Entry<String, JSONArray> stat : stats.entrySet())
        {
            // Errors are caught per user, so a bad array skips only that user's entry in metrics.
            try
            {
                String userId = stat.getKey();
                String str = LocalStats.filterStatsArray(stat.getValue(), preallocated_filtered_list_type).toString();

                JsonArray user_stats = filterCandidate(new JsonParser().parse(str).getAsJsonArray());
                JsonArray converted_user_stats = new JsonArray();

                // The same objects get their bitrate keys in place below, so the next snapshot
                // sees them too.
                userStats.put(userId, user_stats);

                //now, for each entry of the new, apply the bitrate from the old metrics of the user and the metric filter

                JsonArray user_stats_old = statsForUser(userId, old);
                // Each new MetricsFilter fills the shared static map again.
                MetricsFilter metricsFilter = new MetricsFilter();

                for (JsonElement element : user_stats)
                {
                    if (element.isJsonObject())
                    {
                        JsonObject converted_stat = element.getAsJsonObject();
                        // The bitrate goes first so the added keys exist when MetricsFilter
                        // decides what to keep.
                        converted_stat = applyBitrate(converted_stat, getSame(converted_stat, user_stats_old), elapsed);
                        converted_stat = metricsFilter.filter(converted_stat);
                        converted_user_stats.add(converted_stat);
                    }
                }

                metrics.add(userId, converted_user_stats);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private JsonArray filterCandidate(JsonArray array)
    {
        JsonArray updated = new JsonArray();
        for (JsonElement element : array)
        {
            // Elements that are not JSON objects are dropped.
            if (element.isJsonObject())
            {
                JsonObject object = element.getAsJsonObject();
                String type = "";
                if (null != object)
                {
                    try
                    {
                        if (object.has("type"))
                        {
                            type = object.get("type").getAsString();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (!"candidate-pair".equalsIgnoreCase(type) //keep the non candidate
                        || filter_candidate.valid(object))       //keep the valid candidate
                {
                    updated.add(element);
                }
            }
        }

        return updated;
    }

    @NonNull
    private JsonObject applyBitrate(@NonNull JsonObject element, @Nullable JsonObject old_element, double elapsed)
    {
        if (null == old_element) return element;

        if (bitrateFilter.match(element, old_element))
        {
            //if there is one of the list add the duration and transform the value into a new one
            element = bitrateFilter.filter(element, old_element, elapsed);
        }

        return element;
    }

    @Nullable
    private JsonObject getSame(@NonNull JsonElement element, @Nullable JsonArray user_stats_old)
    {
        if (null == user_stats_old) return null;

        for (JsonElement old : user_stats_old)
        {
            if (old.isJsonObject())
            {
                JsonObject current_object = element.getAsJsonObject();

                JsonObject old_object = old.getAsJsonObject();

                if (bitrateFilter.match(current_object, old_object)) return old_object;
            }
        }

        return null;
    }

    @Nullable
    private JsonArray statsForUser(@NonNull String userId, @Nullable HashMap<String, JsonArray> stats)
    {
        if (null == stats) return null;

        return stats.get(userId);
    }

    public interface SpecificFilter
    {
        boolean valid(@Nullable JsonObject object);
    }

    /**
     * Created in the private constructor and used by applyBitrate and getSame.
     */
    private BitrateFilter bitrateFilter;
}
