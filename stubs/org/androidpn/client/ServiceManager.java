// Stand-in for the Androidpn push client (org.androidpn.client), which no registry serves. It has
// the members the app calls. startService opens the push channel of the backend stand-in
// (push/users/{id} on the server of SettingUtil's "coco.server" setting) for the signed-in user and
// hands each message (one JSON notification record a line) to the app as Androidpn does: a
// broadcast "org.androidpn.client.SHOW_NOTIFICATION" with the message as "NOTIFICATION_MESSAGE".
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telveno.coco.application.ApplicationController;
import com.telveno.library.util.SettingUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the push client. */
public final class ServiceManager {

    private static final String TAG = "ServiceManager";

    private final Context context;
    private int notificationIcon;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /** The icon of the notifications the client shows; here the app's receiver shows its own screens. */
    public void setNotificationIcon(int iconId) {
        notificationIcon = iconId;
    }

    /** Listens on the signed-in user's push channel, on its own thread, until the server ends it. */
    public void startService() {
        String user = ApplicationController.getInstance().getCurrentUserId();
        String session = ApplicationController.getInstance().getSessionId();
        String url = SettingUtil.getCurrentServerAddress(false) + "/push/users/" + user;
        Log.i(TAG, "push client started for " + context.getPackageName() + " at " + url);
        // One HTTP read on a daemon thread, not an Android service: once the stream ends or fails,
        // nothing reconnects, unlike Androidpn's XMPP client.
        Thread listener = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestProperty("Session-Id", session);
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    context.sendBroadcast(new Intent("org.androidpn.client.SHOW_NOTIFICATION")
                            .setPackage(context.getPackageName()).putExtra("NOTIFICATION_MESSAGE", line));
                }
            } catch (Exception e) {
                Log.i(TAG, "push channel closed: " + e);
            }
        }, "push-client");
        listener.setDaemon(true);
        listener.start();
    }
}
