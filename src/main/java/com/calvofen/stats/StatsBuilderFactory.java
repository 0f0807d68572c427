/*
 * Static helpers that turn JSON from a stats report into objects. parseObject maps one JSON object
 * to its AbstractStats subclass through a shared Jackson mapper and records the raw text on the
 * result. toJsonArray and toJsonObject parse text with org.json and return null for malformed
 * input.
 */
package com.calvofen.stats;

import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsBuilderFactory {
    private static final String TAG = StatsBuilderFactory.class.getSimpleName();
    /**
     * One mapper is reused for every call; a configured ObjectMapper can be shared across threads.
     */
    private static ObjectMapper sMapper = new ObjectMapper();

    private StatsBuilderFactory() {

    }

    public static AbstractStats<JSONObject> parseObject(JSONObject object) {
        try {
            String json = object.toString();
            // The subclass is chosen by the "type" property; an unlisted name throws an
            // IOException subtype, which the catch below turns into a null result.
            AbstractStats stats = sMapper.readValue(json, AbstractStats.class);
            if (null != stats) {
                // Stored so that toJson and logForUnknownProperties work from the exact text that
                // was mapped.
                stats.setRawJson(json);
            }

            return stats;
        } catch (IOException e) {
            Log.e(TAG, "failed to decode command", e);
            Log.d(TAG, "parseObject: unknown := " + object.toString());
        }
        return null;
    }

    @Nullable
    public static JSONArray toJsonArray(String input) {
        try {
            return new JSONArray(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static JSONObject toJsonObject(String input) {
        try {
            return new JSONObject(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
