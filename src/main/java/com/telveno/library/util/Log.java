package com.telveno.library.util;

/**
 * Log calls of the app's screens, passed to android.util.Log. A null message is logged as "null"
 * instead of making android.util.Log throw.
 */
public class Log {

    public static void d(String tag, String msg) {
        // Only the message is guarded; a null tag goes through to android.util.Log as given.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
