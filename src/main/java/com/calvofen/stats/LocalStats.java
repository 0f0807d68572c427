/*
 * Holds one user's statistics report: the raw JSON array text plus a list of parsed per-entry
 * stats objects. addStatFromGlobalJson replaces the raw text, parses each array element through
 * StatsBuilderFactory and appends the entries whose type passes an optional filter.
 * getStatsForClass selects from that list by class. Entries build up across calls until clear
 * empties the list.
 */
package com.calvofen.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.android.media.utils.MediaStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStats extends AbstractStats<JSONArray> {
    private static final String TAG = LocalStats.class.getSimpleName();

    public String userId;

    /**
     * Jackson's generic view of the last array that parsed; a parse failure leaves the previous
     * value in place.
     */
    @Nullable
    private List<HashMap<String, Object>> jsonResult;

    private List<AbstractStats<JSONObject>> stats = new ArrayList<>();

    private LocalStats() {

    }

    public LocalStats(@NonNull MediaStats mediaStats) {
        this();
        userId = mediaStats.userId;
        // The raw text comes from MediaStats.toString, which toJson later parses as a JSON array.
        setRawJson(mediaStats.toString());
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Override
    @Nullable
    public JSONArray toJson() {
        try {
            // Any parse failure is swallowed and gives an empty array instead of null.
            return new JSONArray(getRawJson());
        } catch (Exception e) {
        }

        return new JSONArray();
    }

    @NonNull
    public <STATS> List<STATS> getStatsForClass(Class<STATS> clazz) {
        List<STATS> objects = new ArrayList<>();
        for (AbstractStats stats : stats) {
            // isAssignableFrom also accepts subclasses, so passing AbstractStats.class returns
            // every entry.
            if (clazz.isAssignableFrom(stats.getClass())) {
                objects.add((STATS) stats);
            }
        }
        return objects;
    }

    private static boolean isValid(@Nullable List<String> filter, @Nullable String type) {
        // A null or empty filter accepts every type. Otherwise the type must equal a non-null
        // entry, so a null type is rejected; e.g. the filter ["codec"] accepts "codec" and rejects
        // "transport".
        if (null == filter || filter.size() == 0) return true;

        for (String filterValue : filter) {
            if (null != filterValue && filterValue.equals(type)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        jsonResult = null;
        stats.clear();
    }

    @NonNull
    static public JSONArray filterStatsArray(@Nullable JSONArray array, List<String> filter) {
        JSONArray result = new JSONArray();

        try {
            // A null array gives an empty result. Entries without "type" are dropped even with no
            // filter, and a non-object element throws JSONException, which ends the loop and
            // returns what was collected so far.
            for (int i = 0; null != array && i < array.length(); ++i) {
                JSONObject collector = array.getJSONObject(i);

                String type = null;
                if (null != collector && collector.has("type")) {
                    type = collector.getString("type");
                }

                if (null != type && isValid(filter, type)) {
                    result.put(collector);
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public void addStatFromGlobalJson(String jsonStats, List<String> filter) {
        // Replaces the raw JSON, so the toJson call below parses this input and not an earlier
        // report.
        setRawJson(jsonStats);

        try {
            jsonResult = new ObjectMapper().readValue(jsonStats, java.util.ArrayList.class);
        } catch (IOException e) {
        }

        try {
            JSONArray array = toJson();
            if (null != array) {
                for (int i = 0; i < array.length(); ++i) {
                    // Null when Jackson cannot map the element, e.g. for an unlisted type name;
                    // such elements are skipped.
                    AbstractStats stat = StatsBuilderFactory.parseObject(array.getJSONObject(i));
                    if (null != stat && isValid(filter, stat.getType())) {
                        stats.add(stat);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addStatFromGlobalJson(String jsonStats) {
        // With no filter, every parsed entry is kept.
        addStatFromGlobalJson(jsonStats, null);
    }

    @Override
    @Nullable
    public String getType() {
        return "local-stats";
    }
}
