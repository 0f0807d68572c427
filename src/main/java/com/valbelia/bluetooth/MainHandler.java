package com.valbelia.bluetooth;

import android.os.Looper;
import android.support.annotation.Nullable;

/**
 * A SafeHandler on the main looper.
 */
public class MainHandler<T> extends SafeHandler<T> {
    /**
     * With a null owner, messages without a callback are dropped from the start.
     */
    public MainHandler(@Nullable T owner) {
        super(Looper.getMainLooper(), owner);
    }
}
