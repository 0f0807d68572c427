/*
 * Enum over the AudioManager mode integers plus two internal values, INVALID (-2) and CURRENT
 * (-1). Each constant exposes its integer through getId so it can be looked up back from a raw
 * mode.
 */
package com.zalsalin.voice.devicemanagement.mode;

import android.media.AudioManager;
import android.support.annotation.Nullable;

import com.zalsalin.voice.devicemanagement.common.IntegerEnumerable;

// Alias for android audio manager modes
@SuppressWarnings({"WeakerAccess"})
public enum AudioMode implements IntegerEnumerable {


    // Our internal modes
    INVALID(-2),
    CURRENT(-1),

    // Local constants equivalent of
    //android.media.AudioManager constants
    NORMAL(AudioManager.MODE_NORMAL),
    RINGTONE(AudioManager.MODE_RINGTONE),
    IN_CALL(AudioManager.MODE_IN_CALL),
    IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION);


    private final int mId;

    AudioMode(final int id) {
        mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    // Passes null as the fallback, so an id matching no constant gives null.
    // AudioModeManager.getMode turns that null into INVALID.
    @Nullable
    public static AudioMode findById(final int id) {
        return IntegerEnumerable.findById(id, AudioMode.class, null);
    }

    // Appends the id to the constant name, for example NORMAL(0).
    @Override
    public String toString() {
        return super.toString() + '(' + mId + ')';
    }
}
