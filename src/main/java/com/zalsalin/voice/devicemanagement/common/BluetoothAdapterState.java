/*
 * Turns the Bluetooth adapter's state-change broadcast into an immutable pair of the new and the
 * previous adapter state. parse checks the intent and its action, then reads both int extras as
 * State constants through ExtraUtils. The public constructor builds the same pair without an
 * intent.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * Data of a {@link BluetoothAdapter#ACTION_STATE_CHANGED} broadcast.
 */
public final class BluetoothAdapterState {

    /**
     * Each constant keeps the BluetoothAdapter int it stands for and returns it from getId, so an
     * int read from an extra can be matched to a constant.
     */
    public enum State implements IntegerEnumerable {
        OFF(BluetoothAdapter.STATE_OFF),
        TURNING_ON(BluetoothAdapter.STATE_TURNING_ON),
        ON(BluetoothAdapter.STATE_ON),
        TURNING_OFF(BluetoothAdapter.STATE_TURNING_OFF);

        private final int mId;

        State(int id) {
            mId = id;
        }

        @Override
        public int getId() {
            return mId;
        }
    }

    /**
     * Both the state and the previous state must be present and known.
     */
    public static BluetoothAdapterState parse(Intent intent) throws ParseException {
        // A null intent and an intent of another action both end in a ParseException, so callers
        // handle a single failure type.
        if (intent == null) throw new ParseException("Null parameter");
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
            throw new ParseException("Intent - missing action");
        return new BluetoothAdapterState(
                ExtraUtils.getIntEnumExtras(intent, BluetoothAdapter.EXTRA_STATE, State.class),
                ExtraUtils.getIntEnumExtras(intent, BluetoothAdapter.EXTRA_PREVIOUS_STATE, State.class));
    }

    /**
     * Both fields are final and set once, so an instance can be handed between threads without
     * copying.
     */
    private final State mState;
    private final State mPreviousState;

    public BluetoothAdapterState(@NonNull State state, @NonNull State previousState) {
        mState = state;
        mPreviousState = previousState;
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    @Override
    public String toString() {
        // Only the two states are printed, for logging.
        return "BluetoothAdapterState{mState=" + mState + ", mPreviousState=" + mPreviousState + '}';
    }
}
