/*
 * Holds an immutable headset connection change in one of two forms, chosen by the constructor that
 * made it. The public constructor takes the headset's output and input audio devices and leaves
 * the BluetoothDevice null. parse goes through the private constructor, which keeps the
 * BluetoothDevice from the broadcast and leaves both audio devices null. Readers therefore find
 * either a device or a pair of audio devices, and must check which getters return null.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * A Bluetooth headset connecting or going away. From API 23 it is made from the headset's SCO
 * output (sink) and input (source) audio devices, and carries no BluetoothDevice; before, it is
 * parsed from {@link BluetoothHeadset#ACTION_CONNECTION_STATE_CHANGED}, which carries the
 * BluetoothDevice and no audio devices.
 */
public final class BluetoothHeadsetConnectionState {

    /**
     * The ids are BluetoothProfile's generic connection states. DISCONNECTING has no counterpart
     * in the audio-state enum of the headset classes.
     */
    public enum State implements IntegerEnumerable {
        DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
        CONNECTING(BluetoothProfile.STATE_CONNECTING),
        CONNECTED(BluetoothProfile.STATE_CONNECTED),
        DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING);

        private final int mId;

        State(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }
    }

    public static BluetoothHeadsetConnectionState parse(Intent intent) throws ParseException {
        if (intent == null) throw new ParseException("Null parameter");
        if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()))
            throw new ParseException("Intent - missing action");
        // Only this path sets mDevice, and the device extra may still come back null.
        return new BluetoothHeadsetConnectionState(
                ExtraUtils.<BluetoothDevice>getParcelableExtras(intent, BluetoothDevice.EXTRA_DEVICE),
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_STATE, State.class),
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, State.class));
    }

    /**
     * These three fields are filled according to the constructor. mDevice only comes from parse,
     * and the sink and source only come from the public constructor.
     */
    @Nullable private final BluetoothDevice mDevice;
    @Nullable private final AudioDeviceInfo mSinkDevice;
    @Nullable private final AudioDeviceInfo mSourceDevice;
    private final State mState;
    private final State mPreviousState;

    /**
     * Clearing mDevice here keeps the two forms apart: an instance made from audio devices never
     * reports a BluetoothDevice.
     */
    public BluetoothHeadsetConnectionState(@NonNull AudioDeviceInfo sinkDevice,
                                           @NonNull AudioDeviceInfo sourceDevice,
                                           @NonNull State state,
                                           @NonNull State previousState) {
        mDevice = null;
        mSinkDevice = sinkDevice;
        mSourceDevice = sourceDevice;
        mState = state;
        mPreviousState = previousState;
    }

    /**
     * The constructor is private, so the device form can only be built by parse.
     */
    private BluetoothHeadsetConnectionState(@Nullable BluetoothDevice device,
                                            @NonNull State state,
                                            @NonNull State previousState) {
        mDevice = device;
        mSinkDevice = null;
        mSourceDevice = null;
        mState = state;
        mPreviousState = previousState;
    }

    @Nullable
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @Nullable
    public AudioDeviceInfo getSinkDevice() {
        return mSinkDevice;
    }

    @Nullable
    public AudioDeviceInfo getSourceDevice() {
        return mSourceDevice;
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    @Override
    public String toString() {
        // Neither the device nor the audio devices are printed, only the two states.
        return "BluetoothHeadsetConnectionState{mState=" + mState + ", mPreviousState=" + mPreviousState + '}';
    }
}
