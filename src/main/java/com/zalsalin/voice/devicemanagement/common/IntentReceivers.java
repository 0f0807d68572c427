package com.zalsalin.voice.devicemanagement.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Registers broadcast receivers on behalf of owners, so that one call unregisters everything an
 * owner registered.
 */
public final class IntentReceivers {

    private static final String TAG = "IntentReceivers";

    /**
     * Called on the executor given at registration. sticky is true for the last sticky broadcast
     * that is replayed right when the receiver is registered, false for a live one.
     */
    public interface OnIntentReceivedListener {
        void onIntentReceived(@NonNull Intent intent, boolean sticky);
    }

    private final Context mContext;
    /**
     * Owner to its receivers, in registration order. Guarded by this.
     */
    private final Map<Object, List<BroadcastReceiver>> mReceivers = new HashMap<>();

    public IntentReceivers(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * The last sticky broadcast of the action. When there was none, an intent of the action with
     * no extras, so readers fall back to their defaults.
     */
    @NonNull
    public Intent receive(@NonNull String action) {
        // With a null receiver nothing is registered; the call only returns the current sticky
        // intent, or null.
        Intent sticky = mContext.registerReceiver(null, new IntentFilter(action));
        return sticky != null ? sticky : new Intent(action);
    }

    /**
     * Each call adds a new receiver, so registering the same owner and action twice delivers every
     * broadcast twice.
     */
    public synchronized void register(
            @NonNull Object owner,
            @NonNull String action,
            @NonNull OnIntentReceivedListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only readable here, not later on the executor.
                final boolean sticky = isInitialStickyBroadcast();
                executor.execute(Task.create(TAG + ": " + intent.getAction(),
                        () -> listener.onIntentReceived(intent, sticky)));
            }
        };
        // The owner's list is created on its first registration.
        List<BroadcastReceiver> receivers = mReceivers.get(owner);
        if (receivers == null) {
            receivers = new ArrayList<>();
            mReceivers.put(owner, receivers);
        }
        receivers.add(receiver);
        // If the action has a sticky broadcast, it is delivered to this receiver right away with
        // sticky true.
        mContext.registerReceiver(receiver, new IntentFilter(Objects.requireNonNull(action)));
    }

    /**
     * Unregisters every receiver of the owner; an owner with none is ignored.
     */
    public synchronized void unregister(@NonNull Object owner) {
        // Removed before unregistering, so a second call for the owner returns at once.
        List<BroadcastReceiver> receivers = mReceivers.remove(Objects.requireNonNull(owner));
        if (receivers == null) {
            return;
        }
        for (BroadcastReceiver receiver : receivers) {
            mContext.unregisterReceiver(receiver);
        }
    }
}
