package com.valbelia.bluetooth.utils;

/**
 * The SDK's logger: forwards to android.util.Log while enabled.
 */
public class Log {
    /**
     * The flag is volatile, so a setEnabled call on one thread is seen by logging calls on other
     * threads without locking. Logging starts out enabled.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void v(String tag, String msg) {
        if (enabled) android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (enabled) android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled) android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (enabled) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled) android.util.Log.e(tag, msg, tr);
    }
}
