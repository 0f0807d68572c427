package com.calvofen.sdk.utils;

/**
 * The short sounds the SDK plays: the outgoing ring and the hang up.
 */
public enum AudioType {
    /**
     * The number of constants sets the maximum number of streams in SoundPool.
     */
    RING,
    HANGUP
}
