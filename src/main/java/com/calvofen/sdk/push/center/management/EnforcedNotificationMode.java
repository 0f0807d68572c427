package com.calvofen.sdk.push.center.management;

import android.support.annotation.NonNull;

/**
 * Which ways of showing an incoming call the notification center tries, in order.
 */
public enum EnforcedNotificationMode {
    /**
     * A full screen call when possible, else a notification over the current screen.
     */
    FULLSCREEN_INCOMING_CALL(NotificationMode.FULLSCREEN_INCOMING_CALL, NotificationMode.OVERHEAD_INCOMING_CALL),
    /**
     * Only a notification over the current screen.
     */
    OVERHEAD_INCOMING_CALL(NotificationMode.OVERHEAD_INCOMING_CALL),
    /**
     * Nothing is shown.
     */
    NONE(NotificationMode.NONE);

    @NonNull
    private final NotificationMode[] modes;

    EnforcedNotificationMode(@NonNull NotificationMode... modes) {
        // The array is kept as given; each constant passes one or two modes, in the order they are
        // tried.
        this.modes = modes;
    }

    @NonNull
    public NotificationMode[] getModes() {
        // A copy, so a caller changing the returned array can not change the order that every
        // later caller of this mode sees.
        return modes.clone();
    }
}
