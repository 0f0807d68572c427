package com.calvofen.sdk.services.conference.information;

import android.support.annotation.Nullable;

/**
 * The video forwarding the server accepted for the conference; null until one was set.
 */
public class VideoForwarding {

    /**
     * A public field, written from outside; it stays null until a value is set.
     */
    @Nullable
    public Integer maxVideoForwarding;

    public VideoForwarding() {
    }
}
