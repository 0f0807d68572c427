package com.telveno.coco.util;

import android.util.Log;

/**
 * The app's logger, under the tag "CoCo". Debug and info lines are written only in a debuggable
 * build (set through Utils.setAPKInDebugMode at start); warnings and errors always. A null
 * message is written as "null".
 */
public class LogUtil {

    private static final String TAG = "CoCo";
    private static final LogUtil INSTANCE = new LogUtil();
    /**
     * false until setDebug is called, so d and i lines written before that are dropped.
     */
    private boolean debug;

    private LogUtil() {
    }

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so only classes of this package can switch debug lines on.
     */
    void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void d(String msg) {
        if (debug) {
            // String.valueOf because Log refuses a null message with an exception.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public void i(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
