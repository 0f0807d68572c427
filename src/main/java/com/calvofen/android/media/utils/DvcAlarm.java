/*
 * Maps an integer code to an alarm by its position in a lookup array that follows declaration
 * order, so 1 gives MIC_CLIPPING and any code outside 0 to 4 gives UNKNOWN.
 */
package com.calvofen.android.media.utils;

import android.support.annotation.NonNull;

public enum  DvcAlarm {
    NOISE_LEVEL,
    MIC_CLIPPING,
    NETWORK_UP,
    NETWORK_DOWN,
    UNKNOWN;

    private static DvcAlarm[] cache = {
            NOISE_LEVEL,
            MIC_CLIPPING,
            NETWORK_UP,
            NETWORK_DOWN,
            UNKNOWN,
    };

    public static @NonNull DvcAlarm valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= cache.length)
            return UNKNOWN;
        return cache[ordinal];
    }
}
