package com.calvofen.sdk.services.conference.information;

/**
 * Where the local user stands with a conference, from its creation to the end.
 */
public enum ConferenceStatus {
    DEFAULT,
    CREATING,
    CREATED,
    JOINING,
    JOINED,
    FIRST_PARTICIPANT,
    NO_MORE_PARTICIPANT,
    LEAVING,
    /**
     * SensorsService counts LEFT, ENDED, DESTROYED and ERROR as being out of the conference.
     */
    LEFT,
    ENDED,
    DESTROYED,
    ERROR
}
