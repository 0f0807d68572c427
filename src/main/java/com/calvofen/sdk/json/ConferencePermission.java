package com.calvofen.sdk.json;

/**
 * What a participant may do in a conference; the names are the ones the backend puts in the
 * conference access token and the permission bodies.
 */
public enum ConferencePermission {
    /**
     * Matched by name with the backend, so renaming a constant breaks reading it.
     */
    INVITE,
    JOIN,
    SEND_AUDIO,
    SEND_VIDEO,
    SHARE_SCREEN,
    SHARE_VIDEO,
    SHARE_FILE,
    SEND_MESSAGE,
    RECORD,
    STREAM,
    KICK,
    UPDATE_PERMISSIONS
}
