package com.calvofen.audio.utils;

import android.support.annotation.NonNull;

/**
 * Debug logging of the audio stack, to the platform log.
 */
public final class Log {

    /**
     * Only static helpers; no instance is ever made.
     */
    private Log() {
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        android.util.Log.d(tag, message);
    }
}
