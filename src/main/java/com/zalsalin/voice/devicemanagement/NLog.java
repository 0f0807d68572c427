package com.zalsalin.voice.devicemanagement;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Log sink handed to every manager and helper of this package. This one writes to the Android
 * log; an application that keeps its own log overrides the three methods.
 */
public class NLog {

    /**
     * The methods are public and not final, so a subclass can send every log of the package
     * elsewhere.
     */
    public void d(@NonNull String tag, @NonNull String message) {
        Log.d(tag, message);
    }

    public void i(@NonNull String tag, @NonNull String message) {
        Log.i(tag, message);
    }

    public void e(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }
}
