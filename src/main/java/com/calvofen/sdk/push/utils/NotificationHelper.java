/*
 * Reads notification channel settings from the application's manifest meta-data and registers a
 * high-importance notification channel with them. Each of id, name, description and light color is
 * looked up by its key and falls back to the matching DEFAULT_ constant when the entry is missing
 * or empty; the color also falls back when it is not parseable as an int.
 */
package com.calvofen.sdk.push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;

@AnnotationModel(
        description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.",
        metaTitle = "",
        service = AnnotationServiceType.NotificationService
)
public class NotificationHelper {
    /**
     * Meta-data keys looked up in the application's manifest; the DEFAULT_ values below apply when
     * a key yields nothing usable.
     */
    public static final String SDK_CHANNEL_ID = "calvofen_sdk_channel_id";
    public static final String SDK_CHANNEL_NAME = "calvofen_sdk_channel_name";
    public static final String SDK_CHANNEL_DESCRIPTION = "calvofen_sdk_channel_description";
    public static final String SDK_CHANNEL_COLOR = "calvofen_sdk_channel_color";

    public static final String DEFAULT_ID = "VideoConference";
    public static final String DEFAULT_NAME = "Video Conference";
    public static final String DEFAULT_DESCRIPTION = "Incoming calls are managed here";
    public static final int DEFAULT_COLOR = -1;

    private NotificationHelper() {
    }

    /**
     * Resolves the same id that the no-argument createNotificationChannel registers, so
     * notifications built with it target that channel.
     */
    public static String getChannelId(@NonNull Context context) {
        return readMetadata(context, SDK_CHANNEL_ID, DEFAULT_ID);
    }

    public static boolean createNotificationChannel(@NonNull Context context) {
        return createNotificationChannel(context,
                readMetadata(context, SDK_CHANNEL_ID, DEFAULT_ID),
                readMetadata(context, SDK_CHANNEL_NAME, DEFAULT_NAME),
                readMetadata(context, SDK_CHANNEL_DESCRIPTION, DEFAULT_DESCRIPTION),
                readMetadataInt(context, SDK_CHANNEL_COLOR, DEFAULT_COLOR));
    }

    /**
     * Returns true on every path, including below API 26 where no channel is created and when the
     * notification service is unavailable, so the result does not show whether a channel was
     * registered.
     */
    public static boolean createNotificationChannel(@NonNull Context context, @NonNull String id, @NonNull CharSequence name, @NonNull String description, int lightColor) {
        // Notification channels exist only from Android O (API 26); earlier versions have nothing
        // to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(lightColor);
        channel.enableVibration(true);
        // Android reads this as alternating off/on durations in milliseconds: wait 100 ms, then
        // vibrate 200 ms.
        channel.setVibrationPattern(new long[]{100, 200});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        if (null != manager) {
            manager.createNotificationChannel(channel);
        }

        return true;
    }

    /**
     * Parses the meta-data string as a decimal int; a value such as "abc" throws
     * NumberFormatException, which is swallowed so defaultValue is returned.
     */
    private static int readMetadataInt(@NonNull Context context, @NonNull String key, int defaultValue) {
        try {
            String value = readMetadata(context, key, null);
            if (!TextUtils.isEmpty(value))
                return Integer.parseInt(value);
        } catch (Exception e) {
            //unparsable value, the default value is used instead
        }
        return defaultValue;
    }

    private static String readMetadata(@NonNull Context context, @NonNull String key, @NonNull String defaultString) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = info.metaData;
            if (null == metaData) {
                return defaultString;
            }

            // Bundle.getString yields null for an entry stored with another type, so such entries
            // also fall through to the default.
            String value = metaData.getString(key);
            if (!TextUtils.isEmpty(value))
                return value;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; control then reaches the default return below.
            e.printStackTrace();
        }
        return defaultString;
    }
}
