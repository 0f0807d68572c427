/*
 * Immutable snapshot of one audio stream's volume, its maximum and its AudioManager stream type.
 * Two snapshots are equal only when all three ints match, so a listener can compare an old
 * snapshot with a new one to spot a change. The stream type prints by its constant name.
 */
package com.zalsalin.voice.devicemanagement.volume;

import android.media.AudioManager;

/**
 * The volume of one audio stream, with the stream's maximum at that time.
 */
public final class AudioStreamVolume {
    private final int mVolume;
    /**
     * This is the maximum when the snapshot was made. It is not updated afterwards.
     */
    private final int mMaxVolume;
    private final int mStreamType;

    public AudioStreamVolume(final int volume, final int maxVolume, final int streamType) {
        mVolume = volume;
        mMaxVolume = maxVolume;
        mStreamType = streamType;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public int getStreamType() {
        return mStreamType;
    }

    /**
     * The AudioManager constant's name, e.g. "STREAM_VOICE_CALL(0)"; others read "Undefined(n)".
     */
    public static String streamTypeToString(final int streamType) {
        // A switch on int constants means each case must be a distinct compile-time value. Any
        // value not listed falls through to the default branch, for example -1 gives
        // "Undefined(-1)".
        switch (streamType) {
            case AudioManager.STREAM_VOICE_CALL:
                return "STREAM_VOICE_CALL(" + streamType + ")";
            case AudioManager.STREAM_SYSTEM:
                return "STREAM_SYSTEM(" + streamType + ")";
            case AudioManager.STREAM_RING:
                return "STREAM_RING(" + streamType + ")";
            case AudioManager.STREAM_MUSIC:
                return "STREAM_MUSIC(" + streamType + ")";
            case AudioManager.STREAM_ALARM:
                return "STREAM_ALARM(" + streamType + ")";
            case AudioManager.STREAM_NOTIFICATION:
                return "STREAM_NOTIFICATION(" + streamType + ")";
            case AudioManager.STREAM_DTMF:
                return "STREAM_DTMF(" + streamType + ")";
            default:
                return "Undefined(" + streamType + ")";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // The instanceof check also returns false for null, and the class is final, so no subclass
        // can break symmetry.
        if (!(obj instanceof AudioStreamVolume)) return false;
        AudioStreamVolume other = (AudioStreamVolume) obj;
        return mVolume == other.mVolume &&
               mMaxVolume == other.mMaxVolume &&
               mStreamType == other.mStreamType;
    }

    @Override
    public int hashCode() {
        // The hash folds in the same three fields as equals, so equal snapshots hash alike. For
        // volume 5, max 15 and stream 0: 17·31+5=532, 532·31+15=16507, 16507·31+0=511717. The int
        // arithmetic wraps silently on large inputs.
        int result = 17;
        result = 31 * result + mVolume;
        result = 31 * result + mMaxVolume;
        result = 31 * result + mStreamType;
        return result;
    }

    @Override
    public String toString() {
        // The stream type goes through streamTypeToString, so the log shows a name such as
        // "STREAM_VOICE_CALL(0)" rather than a bare int.
        return "AudioStreamVolume{" +
                "mVolume=" + mVolume +
                ", mMaxVolume=" + mMaxVolume +
                ", mStreamType=" + streamTypeToString(mStreamType) +
                '}';
    }
}
