package com.melrenia.zhbraceletsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.melrenia.zhbraceletsdk.service.SettingsStore;

/**
 * @文件名: ZhBraceletUtils
 */
public class ZhBraceletUtils {
    /**
     * Whether the user has let this app read notifications, which forwarding them to the band
     * needs.
     */
    public static boolean isEnabled(Context context) {
        // Matched against this app's package name, so access granted to another app does not
        // count.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system page where notification access is granted.
     */
    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throws ActivityNotFoundException when no activity handles this action.
        context.startActivity(intent);
    }

    /**
     * Whether a band is bound: one has connected and has not been unbound since, in this run or
     * an earlier one.
     */
    public static boolean DeviceIsBand(Context context) {
        return !new SettingsStore(context).getBoundDeviceAddress().isEmpty();
    }
}
