/*
 * Resolves a fully qualified class name to a Class object through Class.forName, and holds string
 * codes for notification types. A null name throws IllegalStateException whose message asks for
 * setPathToActivity() to be called first. A name that matches no loadable class prints the stack
 * trace and yields null, so callers must check the result.
 */
package com.calvofen.sdk.factories;

import android.support.annotation.Nullable;

public class CalvofenIntentFactory {

    public static final String NOTIF_TYPE_CONTACT_SUBSCRIPTION_RECEIVED = "2";
    public static final String NOTIF_TYPE_OWN_EVENTS_CLEARED = "3";
    public static final String NOTIF_TYPE_OWN_ACTIVITIES_CLEARED = "4";
    public static final String NOTIF_TYPE_OWN_CONFERENCE_CREATED = "6";
    public static final String NOTIF_TYPE_CONTACTS_SUGGESTION = "7";
    public static final String NOTIF_TYPE_MESSAGE_RECEIVED = "8";

    private static final String defaultError = "Default activity to be triggered when receiving a notification has not been set. Please use setPathToActivity() with the path of the desired activity.";

    @Nullable
    public static Class<?> createClass(@Nullable String path) {

        if (null == path) {
            throw new IllegalStateException(defaultError);
        }

        try {
            return Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
