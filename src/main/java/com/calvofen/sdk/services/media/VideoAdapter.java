package com.calvofen.sdk.services.media;

import android.support.annotation.NonNull;

/**
 * Defines a video adapter interface. Can be used in order to adapt the video streams to the SDP
 */
public interface VideoAdapter {
    /**
     * update the current SDP for the video, if implemented
     *
     * @param sdp the SDP
     */
    void updateSDP(@NonNull String sdp);

    /**
     * Reset the video adapter
     */
    void reset();
}
