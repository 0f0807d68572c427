// Stand-in for the Androidpn push client (org.androidpn.client), which no registry serves. A push
// service that lets a server command the device is not rebuilt here: this plain stand-in keeps
// the settings and opens no connection. Written from the app's callers.
package org.androidpn.client;

import android.content.Context;
import android.util.Log;

/** Starts the push client; here it only records that it was asked to. */
public final class ServiceManager {

    private static final String TAG = "ServiceManager";

    private final Context context;
    private int notificationIcon;
    private boolean started;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /** The icon push notifications would show. */
    public void setNotificationIcon(int iconId) {
        notificationIcon = iconId;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    /** Marks the push client started; no server is contacted. */
    public void startService() {
        started = true;
        Log.i(TAG, "push client stand-in started for " + context.getPackageName() + "; no connection is made");
    }

    public boolean isStarted() {
        return started;
    }
}
