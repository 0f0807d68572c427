package com.calvofen.sdk.push.center.management;

import android.support.annotation.NonNull;

/**
 * Posted when a push tells that a conference the user was invited to no longer exists.
 */
public class PushConferenceDestroyed {

    @NonNull
    public String conferenceId;

    /**
     * The id is stored as given; the annotation is not checked at run time.
     */
    public PushConferenceDestroyed(@NonNull String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
