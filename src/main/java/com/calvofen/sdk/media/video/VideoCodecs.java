/*
 * Maps each codec choice to its codec name string; DEFAULT carries the same string as H264.
 */
package com.calvofen.sdk.media.video;

import android.support.annotation.NonNull;

public enum VideoCodecs
{
    DEFAULT ("H264"),
    VP8     ("VP8"),
    H264    ("H264"),
    ;

    public final @NonNull String codec;
    VideoCodecs(@NonNull String codec)
    {
        this.codec = codec;
    }
}
