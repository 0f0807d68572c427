package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A Handler bound to a looper that holds its owner only weakly, so a queued message does not keep
 * the owner alive.
 */
public class SafeHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public SafeHandler(@NonNull Looper looper, @Nullable T owner) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
    }

    /**
     * Null once the owner was collected or when null was passed; handleMessage overrides must
     * check.
     */
    @Nullable
    public T getOwner() {
        return ownerRef.get();
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Messages without a callback are dropped once the owner is gone.
        if (msg.getCallback() == null && ownerRef.get() == null) {
            return;
        }
        // Posted Runnables still run after the owner is gone, so they must not assume getOwner is
        // non-null.
        super.dispatchMessage(msg);
    }
}
