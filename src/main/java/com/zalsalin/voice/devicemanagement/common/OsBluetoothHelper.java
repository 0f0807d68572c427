/*
 * Lets callers observe Bluetooth adapter state, headset connection state, headset audio state, SCO
 * audio state and the headset proxy, with every registration keyed by an owner object.
 * Broadcast-based subscriptions go through IntentReceivers. On API 23 and above, headset
 * connection state instead comes from per-owner AudioDeviceCallbacks that pair SCO source and sink
 * devices. Proxy observers are wrapped in AsyncObserver and also start MediaRouteFallbackToDefault
 * observation. stopObserve(owner) undoes everything registered under that owner, and the mutating
 * methods are synchronized on the helper so the owner map and set are changed under one lock.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Helper class that wraps around functionalities related to bluetooth.
 *
 * <p>Most of the APIs in this class rely on the state transition of
 * asynchronous operations, i.e. The update of bluetooth state or AudioManager
 * commands.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class OsBluetoothHelper {
    private static final String TAG = "OsBluetoothHelper";
    private final Context mContext;
    private final NLog mLog;
    private final AudioManager mAudioManager;
    private final IntentReceivers mIntentReceivers;
    // Null when the device has no Bluetooth adapter; isSupported and isEnabled rely on this.
    private final BluetoothAdapter mBluetoothAdapter;
    private final BluetoothHeadsetProxy mBluetoothHeadsetProxy;
    private final MediaRouteFallbackToDefault mMediaRouteFallback;
    // The most recently created callback only; stopObserve works from the per-owner map instead.
    private BluetoothAudioDeviceCallback mAudioDeviceCallback;
    // Maps each owner to every device callback it registered, so one owner can hold several. Keys
    // compare by equals and hashCode, so the same owner object must be passed to stopObserve.
    private final Map<Object, List<BluetoothAudioDeviceCallback>> mAudioDeviceCallbacks =
            new HashMap<>();
    // Owners with an active proxy subscription. Fallback observation runs while this set is
    // non-empty, and an owner that subscribes twice is counted once.
    private final Set<Object> mFallbackOwners = new HashSet<>();

    public OsBluetoothHelper(
            @NonNull Context context,
            @NonNull NLog log) {
        // interface
        mContext = Objects.requireNonNull(context);
        Objects.requireNonNull(log);
        mLog = log;
        mLog.i(TAG, "Creating Bluetooth Helper");

        // internal use
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // BluetoothAdapter.getDefaultAdapter returns null when the hardware has no Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mIntentReceivers = new IntentReceivers(context);
        mBluetoothHeadsetProxy = new BluetoothHeadsetProxy(mContext);
        mMediaRouteFallback = new MediaRouteFallbackToDefault(mContext, mLog);
    }

    public boolean isSupported() {
        return mBluetoothAdapter != null;
    }

    public boolean isEnabled() {
        // The short-circuit keeps the adapter from being called when it is null.
        return isSupported() && mBluetoothAdapter.isEnabled();
    }

    /**
     * Subscribe to bluetooth adapter's state change.
     *
     * @param owner    owner
     * @param observer observer to notify
     * @param executor executor where observer receive events
     */
    public synchronized void observeBluetoothAdapterState(
            @NonNull Object owner,
            @NonNull Observer<BluetoothAdapterState> observer,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        // Broadcasts that fail to parse are dropped silently; the sticky flag is not used.
        IntentReceivers.OnIntentReceivedListener listener = (intent, sticky) -> {
            BluetoothAdapterState bluetoothAdapterState;
            try {
                bluetoothAdapterState = BluetoothAdapterState.parse(intent);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(bluetoothAdapterState);
        };
        mIntentReceivers.register(
                owner,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                listener,
                executor);
    }

    /**
     * Subscribe to bluetooth headset connection state changes.
     *
     * <p>On API 23 and above an audio device callback is registered, otherwise
     * {@code BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED} is observed.
     *
     * @param owner    owner
     * @param observer observer
     * @param executor executor
     */
    public synchronized void observeBluetoothHeadsetConnectionState(
            @NonNull Object owner,
            @NonNull Observer<BluetoothHeadsetConnectionState> observer,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Callbacks are kept per owner so that stopObserve unregisters every one of them.
            mAudioDeviceCallback = new BluetoothAudioDeviceCallback(observer, executor);
            // Gets or creates this owner's callback list before the new callback is added to it.
            List<BluetoothAudioDeviceCallback> callbacks = mAudioDeviceCallbacks.get(owner);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                mAudioDeviceCallbacks.put(owner, callbacks);
            }
            callbacks.add(mAudioDeviceCallback);
            // A null handler means platform callbacks arrive on the main looper; events reach the
            // observer through the executor.
            mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        } else {
            // Below API 23, headset connection changes come from the connection-state broadcast,
            // and parse failures are dropped.
            IntentReceivers.OnIntentReceivedListener listener = (intent, sticky) -> {
                final BluetoothHeadsetConnectionState connectionState;
                try {
                    connectionState = BluetoothHeadsetConnectionState.parse(intent);
                } catch (ParseException e) {
                    return;
                }
                observer.onEvent(connectionState);
            };
            mIntentReceivers.register(
                    owner,
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                    listener,
                    executor);
        }
    }

    /**
     * Subscribe to {@code BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED}.
     *
     * @param owner    owner
     * @param observer observer
     * @param executor executor
     */
    public synchronized void observeBluetoothHeadsetAudioState(
            @NonNull Object owner,
            @NonNull Observer<BluetoothHeadsetAudioState> observer,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        // Forwards headset audio state broadcasts; parse failures drop the event.
        IntentReceivers.OnIntentReceivedListener listener = (intent, sticky) -> {
            BluetoothHeadsetAudioState audioState;
            try {
                audioState = BluetoothHeadsetAudioState.parse(intent);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(audioState);
        };
        mIntentReceivers.register(
                owner,
                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED,
                listener,
                executor);
    }

    /**
     * Subscribe to {@code AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED}.
     *
     * @param owner    owner
     * @param observer observer
     * @param executor executor
     */
    public synchronized void observeBluetoothScoAudioState(
            @NonNull Object owner,
            @NonNull Observer<BluetoothScoAudioState> observer,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        IntentReceivers.OnIntentReceivedListener listener = (intent, sticky) -> {
            final BluetoothScoAudioState audioState;
            try {
                // Unlike the other listeners, this one passes the sticky flag into the parsed SCO
                // state.
                audioState = BluetoothScoAudioState.parse(intent, sticky);
            } catch (ParseException e) {
                return;
            }
            observer.onEvent(audioState);
        };
        mIntentReceivers.register(
                owner,
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED,
                listener,
                executor);
    }

    public synchronized void observeBluetoothHeadsetProxy(
            @NonNull Object owner,
            @NonNull Observer<BluetoothHeadset> observer,
            @NonNull Executor executor) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        // Deliver proxy events to the observer on the given executor
        AsyncObserver<BluetoothHeadset> asyncObserver =
                new AsyncObserver<>(
                        BluetoothHeadsetProxy.class.getSimpleName(),
                        observer,
                        executor);
        // The AsyncObserver is named after the proxy class, and its events reach the observer on
        // the given executor.
        mBluetoothHeadsetProxy.addObserver(owner, asyncObserver);
        // Fallback observation starts with the proxy subscription, and stopObserve stops it
        // once no owner of a proxy subscription remains.
        mFallbackOwners.add(owner);
        // Called on every proxy subscription, including repeats by the same owner.
        mMediaRouteFallback.startObserving();
    }

    synchronized public void stopObserve(@NonNull Object owner) {
        Objects.requireNonNull(owner);
        mIntentReceivers.unregister(owner);
        // remove returns true only if the owner had a proxy subscription, and fallback stops only
        // when that removal empties the set. For example, with owners A and B subscribed,
        // stopObserve(A) leaves {B} and fallback keeps running; stopObserve(B) then stops it.
        if (mFallbackOwners.remove(owner) && mFallbackOwners.isEmpty()) {
            mMediaRouteFallback.stopObserving();
        }
        // The owner's list is removed from the map on every API level, but callbacks are only
        // unregistered on API 23 and above, the only path that creates them.
        List<BluetoothAudioDeviceCallback> callbacks = mAudioDeviceCallbacks.remove(owner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callbacks != null) {
            for (BluetoothAudioDeviceCallback callback : callbacks) {
                // Each callback is stopped before it is unregistered, so a callback already in
                // flight posts nothing.
                callback.stop();
                mAudioManager.unregisterAudioDeviceCallback(callback);
            }
        }
        // The proxy observer is removed last, after broadcasts, fallback and device callbacks.
        mBluetoothHeadsetProxy.removeObserver(owner);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private class BluetoothAudioDeviceCallback extends AudioDeviceCallback {
        Observer<BluetoothHeadsetConnectionState> mObserver;
        private Executor mExecutor;
        private boolean mStopped;
        AudioDeviceInfo mSinkDevice = null;
        AudioDeviceInfo mSourceDevice = null;
        /**
         * Removed halves are tracked apart from added ones, so a disconnect event is posted only
         * after both halves are gone, even across separate callbacks.
         */
        AudioDeviceInfo mRemovedSinkDevice = null;
        AudioDeviceInfo mRemovedSourceDevice = null;

        BluetoothAudioDeviceCallback(
                @NonNull Observer<BluetoothHeadsetConnectionState> observer,
                @NonNull Executor executor) {
            mObserver = observer;
            mExecutor = executor;
            mStopped = false;
        }

        public void stop() {
            mStopped = true;
        }

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            for (AudioDeviceInfo device : addedDevices) {
                // Only SCO-type devices count; any other device type in the array is ignored.
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    if (device.isSource()) {
                        mSourceDevice = device;
                    }
                    if (device.isSink()) {
                        mSinkDevice = device;
                    }
                    if (mSourceDevice != null && mSinkDevice != null) {
                        // Carries CONNECTED as the new state and DISCONNECTED as the previous one;
                        // the stored added halves are not cleared here.
                        final BluetoothHeadsetConnectionState connectionState =
                                new BluetoothHeadsetConnectionState(
                                        mSinkDevice,
                                        mSourceDevice,
                                        BluetoothHeadsetConnectionState.State.CONNECTED,
                                        BluetoothHeadsetConnectionState.State.DISCONNECTED);
                        Runnable r = () -> mObserver.onEvent(connectionState);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(
                                    TAG + ": onAudioDevicesAdded", r));
                        }
                    }
                }
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            for (AudioDeviceInfo device : removedDevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    if (device.isSource()) {
                        mRemovedSourceDevice = device;
                    }
                    if (device.isSink()) {
                        mRemovedSinkDevice = device;
                    }
                    if (mRemovedSourceDevice != null && mRemovedSinkDevice != null) {
                        final BluetoothHeadsetConnectionState connectionState =
                                new BluetoothHeadsetConnectionState(
                                        mRemovedSinkDevice,
                                        mRemovedSourceDevice,
                                        BluetoothHeadsetConnectionState.State.DISCONNECTED,
                                        BluetoothHeadsetConnectionState.State.CONNECTED);
                        // All four fields are cleared so the next connect or disconnect must again
                        // see both halves.
                        mSinkDevice = null;
                        mSourceDevice = null;
                        mRemovedSinkDevice = null;
                        mRemovedSourceDevice = null;
                        Runnable r = () -> mObserver.onEvent(connectionState);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(
                                    TAG + ": onAudioDevicesRemoved", r));
                        }
                    }
                }
            }
        }
    }
}
