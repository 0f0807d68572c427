/*
 * Turns the headset's audio-state broadcast into an immutable record of the headset device plus
 * the new and previous audio link state. parse rejects a null intent or one of another action with
 * a ParseException, then reads the device as a parcelable extra and both states as State constants
 * through ExtraUtils. The public constructor builds the same record without an intent.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * Data of a {@link BluetoothHeadset#ACTION_AUDIO_STATE_CHANGED} broadcast: whether the headset's
 * audio (SCO) link is up.
 */
public final class BluetoothHeadsetAudioState {

    /**
     * The ids are BluetoothHeadset's audio constants, which getId returns. The states are read
     * from BluetoothProfile's generic state extras, not from separate audio-state keys.
     */
    public enum State implements IntegerEnumerable {
        AUDIO_DISCONNECTED(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
        AUDIO_CONNECTING(BluetoothHeadset.STATE_AUDIO_CONNECTING),
        AUDIO_CONNECTED(BluetoothHeadset.STATE_AUDIO_CONNECTED);

        private final int mId;

        State(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }
    }

    public static BluetoothHeadsetAudioState parse(Intent intent) throws ParseException {
        if (intent == null) throw new ParseException("Null parameter");
        if (!BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction()))
            throw new ParseException("Intent - missing action");
        // The device, the state and the previous state are read in this order, and each is passed
        // straight to the constructor.
        return new BluetoothHeadsetAudioState(
                ExtraUtils.<BluetoothDevice>getParcelableExtras(intent, BluetoothDevice.EXTRA_DEVICE),
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_STATE, State.class),
                ExtraUtils.getIntEnumExtras(intent, BluetoothProfile.EXTRA_PREVIOUS_STATE, State.class));
    }

    /**
     * The device may be null and is kept as read. Code that uses it must check for null.
     */
    @Nullable private final BluetoothDevice mDevice;
    private final State mState;
    private final State mPreviousState;

    public BluetoothHeadsetAudioState(@Nullable BluetoothDevice device,
                                      @NonNull State state,
                                      @NonNull State previousState) {
        mDevice = device;
        mState = state;
        mPreviousState = previousState;
    }

    @Nullable
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    @Override
    public String toString() {
        // The device is left out, so two records for different headsets with the same states print
        // alike.
        return "BluetoothHeadsetAudioState{mState=" + mState + ", mPreviousState=" + mPreviousState + '}';
    }
}
