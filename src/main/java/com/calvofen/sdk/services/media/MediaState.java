package com.calvofen.sdk.services.media;

/**
 * Where the local audio or video stands, from the request to start it until it is stopped.
 */
public enum MediaState {
    /**
     * STARTING and STOPPING are passing states. STARTED and STOPPED are where the media rests.
     */
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
