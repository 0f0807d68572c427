package com.calvofen.sdk.push.center;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Static entry point delegating to the NotificationCenter singleton, so callers such as a push
 * service need no reference to it.
 */
public class RemoteMessageFactory {

    private RemoteMessageFactory() {
    }

    /**
     * @brief Function to pass any message/notification to be managed by the SDK (notification
     * from firebase service for example)
     * <p>
     * {@example RemoteMessageFactory#manageRemoteMessage(context, data)}
     */
    public static boolean manageRemoteMessage(@NonNull Context context, @NonNull Map<String, String> data) {
        return NotificationCenter.instance.manageRemoteMessage(context, data);
    }
}
