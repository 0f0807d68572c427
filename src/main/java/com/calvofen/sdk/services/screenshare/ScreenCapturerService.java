/*
 * Runs as an Android foreground service while the screen is captured. register keeps a weak
 * reference to an activity, and start refuses to launch the service unless that activity is still
 * alive. It uses startForegroundService from Android O on and startService before. onStartCommand
 * builds a notification and moves the service to the foreground, with the media projection type
 * from Q on. Tapping the notification opens the registered activity's class when one is still
 * alive.
 */
package com.calvofen.sdk.services.screenshare;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The foreground service a screen capture needs from Android Q on. Its notification leads back to
 * the activity registered last, which the application registers in its onResume.
 */
public class ScreenCapturerService extends Service {

    private static final String CHANNEL_ID = "calvofen_screen_share";
    private static final String CHANNEL_NAME = "Screen share";
    private static final String NOTIFICATION_TEXT = "Your screen is shared in the conference";
    private static final int NOTIFICATION_ID = 0x5C5E;

    /**
     * Weak, so the activity is not kept alive by this field; once it is collected, start returns
     * false and the notification gets no tap action.
     */
    @Nullable
    private static WeakReference<Activity> registeredActivity;

    /**
     * Each call replaces the previous registration; only the latest activity is kept.
     */
    public static void register(@NonNull Activity activity) {
        registeredActivity = new WeakReference<>(activity);
    }

    @Nullable
    private static Activity registeredActivity() {
        return null != registeredActivity ? registeredActivity.get() : null;
    }

    /**
     * Starts the service; false when no activity is registered, the service then stays off.
     */
    static boolean start(@NonNull Context context) {
        // A registration whose activity has been collected counts as none.
        if (null == registeredActivity()) return false;

        Intent intent = new Intent(context, ScreenCapturerService.class);
        // From Android O, a service launched with startForegroundService must call startForeground
        // soon after, which onStartCommand does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return true;
    }

    static void stop(@NonNull Context context) {
        context.stopService(new Intent(context, ScreenCapturerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = createNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on the media projection type is passed; the older overload has no type
            // argument.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Not sticky: if the system kills the service, it is not recreated until start is called
        // again.
        return START_NOT_STICKY;
    }

    @NonNull
    private Notification createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager) {
                // Creating a channel that already exists does nothing on Android, so this runs
                // safely on each start; low importance keeps the notification silent.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(android.R.drawable.ic_menu_share)
                .setContentTitle(CHANNEL_NAME)
                .setContentText(NOTIFICATION_TEXT)
                .setOngoing(true);

        Activity activity = registeredActivity();
        if (null != activity) {
            // SINGLE_TOP reuses the activity if it is already at the top of its task instead of
            // creating a new instance.
            Intent intent = new Intent(this, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service; it is controlled only through start and stop.
        return null;
    }
}
