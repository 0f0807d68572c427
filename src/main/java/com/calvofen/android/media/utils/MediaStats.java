/*
 * Holds a user id and a stats string that setStats replaces; toString returns the raw string and
 * toJson parses it as a JSON array.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;

public class MediaStats {
    private String stats = "";
    public String userId;

    private MediaStats() { }

    public MediaStats(@NonNull String userId) {
        this();
        this.userId = userId;
    }

    public @NonNull String userId() {
        return this.userId;
    }

    public @Nullable JSONArray toJson() {
        // Any parse failure, such as text that is not a JSON array, returns a new empty array
        // instead of throwing, so callers get a non-null array.
        try {
            return new JSONArray(stats);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    @Override
    public @NonNull String toString() {
        return stats;
    }
}
