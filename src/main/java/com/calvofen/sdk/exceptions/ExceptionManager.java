package com.calvofen.sdk.exceptions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Hands the errors the SDK meets to the registered listener (the Sentry bridge); without one they
 * are dropped.
 */
public final class ExceptionManager {

    @Nullable
    private static ExceptionListener listener;

    private ExceptionManager() {
    }

    /**
     * null removes the listener.
     */
    public static void register(@Nullable ExceptionListener exceptionListener) {
        listener = exceptionListener;
    }

    public static void sendException(@NonNull Throwable e) {
        // Read once into a local, so a register(null) from another thread cannot land between the
        // check and the call.
        ExceptionListener current = listener;
        if (null != current) current.onException(e);
    }
}
