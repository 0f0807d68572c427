/*
 * Turns the SCO audio broadcast into an immutable record of the new state, the previous state and
 * whether the intent was a sticky replay. parse checks the intent and its action, then reads the
 * state, and the previous state with ERROR as its fallback, through ExtraUtils. The sticky flag
 * does not come from the intent: the caller passes it in from the receiver that got the broadcast.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Intent;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.zalsalin.voice.devicemanagement.utils.ExtraUtils;

/**
 * Data of an {@link AudioManager#ACTION_SCO_AUDIO_STATE_UPDATED} broadcast. The broadcast is
 * sticky, so the last one is replayed to each new receiver; isSticky tells such a replay from a
 * live change.
 */
public final class BluetoothScoAudioState {

    /**
     * ERROR is both a real platform state and the fallback for a missing previous state. A
     * previous state of ERROR therefore cannot tell the two apart.
     */
    public enum State implements IntegerEnumerable {
        ERROR(AudioManager.SCO_AUDIO_STATE_ERROR),
        DISCONNECTED(AudioManager.SCO_AUDIO_STATE_DISCONNECTED),
        CONNECTED(AudioManager.SCO_AUDIO_STATE_CONNECTED),
        CONNECTING(AudioManager.SCO_AUDIO_STATE_CONNECTING);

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
     * The state is required; a missing previous state reads as ERROR.
     */
    public static BluetoothScoAudioState parse(Intent intent, boolean sticky) throws ParseException {
        if (intent == null) throw new ParseException("Null parameter");
        if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction()))
            throw new ParseException("Intent - missing action");
        // The fourth argument to getIntEnumExtras gives the previous state a default, while the
        // state itself has none.
        return new BluetoothScoAudioState(
                ExtraUtils.getIntEnumExtras(intent, AudioManager.EXTRA_SCO_AUDIO_STATE, State.class),
                ExtraUtils.getIntEnumExtras(intent, AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, State.class, State.ERROR),
                sticky);
    }

    private final State mState;
    private final State mPreviousState;
    /**
     * This flag is fixed at construction, so a record built from a replayed broadcast keeps
     * reporting isSticky even when it is read later.
     */
    private final boolean mSticky;

    public BluetoothScoAudioState(@NonNull State state, @NonNull State previousState, boolean sticky) {
        mState = state;
        mPreviousState = previousState;
        mSticky = sticky;
    }

    public State getState() {
        return mState;
    }

    public State getPreviousState() {
        return mPreviousState;
    }

    public boolean isSticky() {
        return mSticky;
    }

    @Override
    public String toString() {
        // mSticky is printed too, so log lines show replayed broadcasts apart from live ones.
        return "BluetoothScoAudioState{mState=" + mState + ", mPreviousState=" + mPreviousState
                + ", mSticky=" + mSticky + '}';
    }
}
