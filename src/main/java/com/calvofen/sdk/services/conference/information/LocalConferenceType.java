package com.calvofen.sdk.services.conference.information;

/**
 * How the local user takes part in the current conference: not at all, live, or as a replay.
 */
public enum LocalConferenceType {
    /**
     * The user takes part in the conference either live or as a replay, never both.
     */
    NONE,
    CONFERENCE,
    REPLAY
}
