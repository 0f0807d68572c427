/*
 * Writes debug lines to the Android log under the "Telemetry" tag as "message::data", and only
 * while the static log flag is true.
 */
package com.calvofen.sdk.telemetry.utils;

import android.support.annotation.NonNull;
import android.util.Log;

public class TeleLog {
    public static boolean log = false;

    public static void d(@NonNull String message, @NonNull String data) {
        if (log) {
            Log.d("Telemetry", message + "::" + data);
        }
    }
}
