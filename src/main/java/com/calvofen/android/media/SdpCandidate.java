/*
 * Mutable holder for an SDP string with its media id and line index; both strings start empty, and
 * the full constructor chains to the empty one.
 */
package com.calvofen.android.media;

import android.support.annotation.NonNull;

public class SdpCandidate
{
    @NonNull
    public String sdpMid = "";

    @NonNull
    public String sdp = "";

    public int sdpMLineIndex;

    public SdpCandidate()
    {
    }

    public SdpCandidate(@NonNull String sdpMid, int sdpMLineIndex, @NonNull String sdp)
    {
        this();

        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
