/*
 * Maps an integer code to a severity by its position in a lookup array, so 2 gives RED, while a
 * negative code or one of 4 or more gives UNKNOWN.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;

public enum DvcSeverity {
    GREEN,
    AMBER,
    RED,
    UNKNOWN;

    private static DvcSeverity[] cache = {
            GREEN,
            AMBER,
            RED,
            UNKNOWN,
    };


    public static @NonNull DvcSeverity valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= cache.length)
            return UNKNOWN;
        return cache[ordinal];
    }
}
