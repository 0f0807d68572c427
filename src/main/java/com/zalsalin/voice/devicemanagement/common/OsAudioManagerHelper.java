/*
 * Wraps the platform AudioManager: most methods pass straight through, while Bluetooth SCO start
 * and stop keep a local started flag and wired headset state is either read once or observed. On
 * API 23 and above, headset state comes from AudioDeviceInfo entries, through a one-shot scan of
 * the current devices or through an AudioDeviceCallback for changes. Below API 23 it comes from
 * the ACTION_HEADSET_PLUG broadcast through IntentReceivers. startBluetoothSco polls the SCO state
 * broadcast until it reports connected or connecting, or until a retry limit is reached.
 * Observation is undone with stopObserve, and the helper holds only one device callback at a time.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.utils.Task;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Helper class that wraps around functionalities of {@link AudioManager}.
 */
@SuppressWarnings("WeakerAccess")
public final class OsAudioManagerHelper {

    /**
     * Used as the log tag and as the prefix of the task names handed to observer executors.
     */
    private static final String TAG = "OsAudioManagerHelper";

    private final Context mContext;
    private final NLog mLog;
    /**
     * Fetched once in the constructor; every pass-through method calls into this instance.
     */
    private final AudioManager mAudioManager;
    /**
     * Serves two purposes: one-shot reads through receive, and per-owner listeners through
     * register and unregister.
     */
    private final IntentReceivers mIntentReceivers;
    /**
     * Holds at most one callback. Each observeWiredHeadsetPlugState call on API 23 and above
     * replaces it, and stopObserve stops and unregisters whichever one is stored.
     */
    private WiredHeadsetCallback mAudioDeviceCallback;
    /**
     * Records that this helper asked for SCO, not that the link is up. It is written only inside
     * the synchronized start and stop methods, and it is volatile so isBluetoothScoStarted can
     * read it without the lock.
     */
    private volatile boolean mBluetoothScoStarted = false;
    /**
     * When true, startBluetoothSco and observeWiredHeadsetPlugState return immediately without
     * doing anything.
     */
    private volatile boolean mDestroyed = false;

    @SuppressWarnings("WeakerAccess")
    public OsAudioManagerHelper(
            @NonNull Context context,
            @NonNull NLog log) {
        // interface
        mContext = Objects.requireNonNull(context);
        mLog = Objects.requireNonNull(log);
        // internal use
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIntentReceivers = new IntentReceivers(context);

        // The native output sample rate and frames-per-buffer properties are read here only so
        // they can be logged.
        String sampleRate = mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

        mLog.i("Native Buffer Size and sample rate", "Buffer size :" +
                mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) +
                " & Sample Rate: " + sampleRate);
    }

    @SuppressWarnings("WeakerAccess")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public AudioDeviceInfo[] getDevice() {
        // GET_DEVICES_ALL returns both input and output devices; AudioManager.getDevices only
        // exists from API 23, hence the annotation.
        return mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isSpeakerphoneOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    @SuppressWarnings("WeakerAccess")
    public void setSpeakerphoneOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isBluetoothScoOn() {
        return mAudioManager.isBluetoothScoOn();
    }

    public boolean isBluetoothScoAvailableOffCall() {
        return mAudioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * Indicates whether bluetooth SCO has been started.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isBluetoothScoStarted() {
        // Reflects only this helper's own start and stop calls;
        // isBluetoothScoConnectedOrConnecting reports the link state taken from the broadcast.
        return mBluetoothScoStarted;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isBluetoothScoConnectedOrConnecting() {
        // Reads the SCO state extra from the intent that receive returns. A missing extra yields
        // 0, which matches neither accepted state, so the method then returns false.
        int state = mIntentReceivers.receive(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
        return state == AudioManager.SCO_AUDIO_STATE_CONNECTED
                || state == AudioManager.SCO_AUDIO_STATE_CONNECTING;
    }

    @SuppressWarnings("WeakerAccess")
    public void setBluetoothScoOn(boolean bluetoothScoOn) {
        mAudioManager.setBluetoothScoOn(bluetoothScoOn);
    }

    @SuppressWarnings("WeakerAccess")
    public int getMode() {
        return mAudioManager.getMode();
    }

    @SuppressWarnings("WeakerAccess")
    public void setMode(int mode) {
        mAudioManager.setMode(mode);
    }

    /**
     * Blocks the calling thread while waiting for SCO. It is synchronized with stopBluetoothSco,
     * so a start and a stop never interleave on the same helper.
     */
    public synchronized void startBluetoothSco() {
        if (mDestroyed) return;

        // Repeated calls do nothing until stopBluetoothSco clears the flag.
        if (!mBluetoothScoStarted) {
            mAudioManager.startBluetoothSco();
            mLog.i(TAG, "startBluetoothSco");
            // The flag is set as soon as the request is made, so it stays true even if the wait
            // below gives up.
            mBluetoothScoStarted = true;
            int repeat = 0;
            long start = System.currentTimeMillis();
            // Polls the SCO broadcast state. CONNECTING also ends the wait, so this method can
            // return before audio is actually routed over SCO.
            while (!isBluetoothScoConnectedOrConnecting()) {
                mLog.i(TAG, "Wait for bluetooth SCO CONNECTED");
                try {
                    // An interrupt only cuts this sleep short; the counter below still bounds the
                    // loop.
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    // Ignored
                }
                // The counter is incremented after each sleep, so the loop stops on the 21st pass:
                // repeat goes 1, 2, …, 21, and 21 > 20 breaks. That is about 21 × 100 ms, roughly
                // 2.1 s, of waiting at most.
                if (++repeat > 20) {
                    mLog.i(TAG, "Error: Start Bluetooth SCO repeated more the"
                            + " 100 times and still doesn't change");
                    break;
                }
            }
            // The elapsed time is logged whether the loop ended on success or on the retry limit.
            long end = System.currentTimeMillis();
            mLog.i(TAG, "Start Bluetooth SCO takes = " + (end - start) + " miliseconds");
        }
    }

    /**
     * Stops bluetooth SCO connection.
     */
    public synchronized void stopBluetoothSco() {
        // Only undoes a start made by this helper; a stop without an earlier start is ignored.
        if (mBluetoothScoStarted) {
            mAudioManager.stopBluetoothSco();
            mLog.i(TAG, "stopBluetoothSco");
            mBluetoothScoStarted = false;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public int getStreamVolume(int streamType) {
        // streamType is one of the AudioManager STREAM_* constants, and so is the argument of
        // getStreamMaxVolume below.
        return mAudioManager.getStreamVolume(streamType);
    }

    @SuppressWarnings("WeakerAccess")
    public int getStreamMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    @SuppressWarnings("WeakerAccess")
    public WiredHeadsetPlugState getWiredHeadsetPlugState() {
        // API 23 and above scan the current device list; older versions read the headset plug
        // broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            AudioDeviceInfo source = null;
            AudioDeviceInfo sink = null;
            // The first wired headphones entry returns at once. A wired headset needs both its
            // input (source) and output (sink) entries to appear in this same scan before a state
            // is built from the pair.
            for (AudioDeviceInfo device : devices) {
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        try {
                            // The true argument marks the device as plugged in; a parse failure
                            // yields null rather than an exception.
                            return WiredHeadsetPlugState.parse(device, true);
                        } catch (ParseException e) {
                            return null;
                        }
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        // A wired headset is reported as separate source and sink devices;
                        // only return once both have been seen.
                        if (device.isSource()) {
                            source = device;
                        }
                        if (device.isSink()) {
                            sink = device;
                        }
                        if (source != null && sink != null) {
                            try {
                                return WiredHeadsetPlugState.parse(sink, source, true);
                            } catch (ParseException e) {
                                return null;
                            }
                        }
                        break;
                }
            }
            // Null here means the scan found neither wired headphones nor a complete headset pair.
            return null;
        } else {
            // Parses the plug intent that receive returns; parse failures map to null, the same as
            // on the newer path.
            Intent intent = mIntentReceivers.receive(Intent.ACTION_HEADSET_PLUG);
            try {
                return WiredHeadsetPlugState.parse(intent);
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Subscribe to wired headset plug state change events.
     *
     * <p>On API 23 and above an audio device callback is registered, otherwise
     * a broadcast receiver is registered with the context.
     *
     * @param owner    owner
     * @param observer observer
     * @param executor executor
     */
    public void observeWiredHeadsetPlugState(
            @NonNull Object owner,
            @NonNull Observer<WiredHeadsetPlugState> observer,
            @NonNull Executor executor) {
        // A destroyed helper returns without error. This check runs before the argument checks, so
        // null arguments are not rejected in that case.
        if (mDestroyed) return;

        Objects.requireNonNull(owner);
        Objects.requireNonNull(observer);
        Objects.requireNonNull(executor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each call replaces the stored callback; an earlier one is stopped and unregistered
            // first.
            if (mAudioDeviceCallback != null) {
                mAudioDeviceCallback.stop();
                mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
            }
            // The callback is registered with a null handler, so the platform calls it on the main
            // looper; each event then moves to the caller's executor as a Task.
            mAudioDeviceCallback = new WiredHeadsetCallback(observer, executor);
            mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        } else {
            // Parses each plug intent and forwards the state. Parse failures are logged and the
            // event is dropped; the sticky flag is not used.
            IntentReceivers.OnIntentReceivedListener listener = (intent, sticky) -> {
                WiredHeadsetPlugState state;
                try {
                    state = WiredHeadsetPlugState.parse(intent);
                } catch (ParseException e) {
                    mLog.e(TAG, "Fail to parse WiredHeadsetPlugState intent: " +
                            e.getMessage());
                    return;
                }
                observer.onEvent(state);
            };
            mIntentReceivers.register(
                    owner,
                    Intent.ACTION_HEADSET_PLUG,
                    listener,
                    executor);
        }
    }

    /**
     * owner is used only on the broadcast path. On API 23 and above, the single stored callback is
     * stopped and unregistered whatever owner is passed.
     */
    synchronized public void stopObserve(@NonNull Object owner) {
        Objects.requireNonNull(owner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioDeviceCallback.stop();
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        } else {
            mIntentReceivers.unregister(owner);
        }
    }

    /**
     * Turns platform add and remove callbacks into WiredHeadsetPlugState events, posted to the
     * executor as Tasks. stop() sets a flag that is checked before each post, so events arriving
     * after stop are not delivered.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class WiredHeadsetCallback extends AudioDeviceCallback {
        Observer<WiredHeadsetPlugState> mObserver;
        Executor mExecutor;
        boolean mStopped;
        /**
         * The sink and source fields persist across callbacks, so a headset whose input and output
         * arrive in separate onAudioDevicesAdded calls still produces an event once both halves
         * are known.
         */
        AudioDeviceInfo mSinkDevice = null;
        AudioDeviceInfo mSourceDevice = null;

        WiredHeadsetCallback(
                @NonNull Observer<WiredHeadsetPlugState> observer,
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
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        final WiredHeadsetPlugState state;
                        try {
                            // A parse failure returns from the whole callback, so any later
                            // devices in the same array are skipped.
                            state = WiredHeadsetPlugState.parse(device, true);
                        } catch (ParseException e) {
                            return;
                        }
                        // The parsed state is final so the lambda can capture it and run later on
                        // the executor.
                        Runnable r = () -> mObserver.onEvent(state);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(TAG + ": onAudioDevicesAdded", r));
                        }
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        if (device.isSource()) {
                            mSourceDevice = device;
                        }
                        if (device.isSink()) {
                            mSinkDevice = device;
                        }
                        // An event is posted only once both halves are stored, built from the sink
                        // and source pair.
                        if (mSourceDevice != null && mSinkDevice != null) {
                            final WiredHeadsetPlugState state1;
                            try {
                                state1 = WiredHeadsetPlugState.parse(mSinkDevice, mSourceDevice, true);
                            } catch (ParseException e) {
                                return;
                            }
                            Runnable r1 = () -> mObserver.onEvent(state1);
                            if (!mStopped) {
                                mExecutor.execute(
                                        Task.create(TAG + ": onAudioDevicesAdded", r1));
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            for (AudioDeviceInfo device : removedDevices) {
                switch (device.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        final WiredHeadsetPlugState state;
                        try {
                            // The false argument marks the device as unplugged.
                            state = WiredHeadsetPlugState.parse(device, false);
                        } catch (ParseException e) {
                            return;
                        }
                        Runnable r = () -> mObserver.onEvent(state);
                        if (!mStopped) {
                            mExecutor.execute(Task.create(TAG + ": onAudioDevicesRemoved", r));
                        }
                        break;
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        // A headset removal is reported only when its source (input) half goes
                        // away. Both stored halves are cleared so the next add must see both
                        // again, and the event is parsed from the single removed device; sink-only
                        // removals produce no event.
                        if (device.isSource()) {
                            mSinkDevice = null;
                            mSourceDevice = null;
                            final WiredHeadsetPlugState state1;
                            try {
                                state1 = WiredHeadsetPlugState.parse(device, false);
                            } catch (ParseException e) {
                                return;
                            }
                            Runnable r1 = () -> mObserver.onEvent(state1);
                            if (!mStopped) {
                                mExecutor.execute(
                                        Task.create(TAG + ": onAudioDevicesRemoved", r1));
                            }
                        }
                        break;
                }
            }
        }
    }
}
