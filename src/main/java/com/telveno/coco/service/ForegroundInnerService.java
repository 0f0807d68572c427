/*
 * Briefly runs as a foreground service under ForegroundService.NOTIFICATION_ID and then ends
 * itself inside onCreate. ForegroundService starts it below API 26 and uses the same ID, so both
 * services post into one notification slot.
 */
package com.telveno.coco.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class ForegroundInnerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26 no channel is needed, so a bare Notification is passed; the two branches
        // here do the same thing.
        if (Build.VERSION.SDK_INT < 18){
            startForeground(ForegroundService.NOTIFICATION_ID , new Notification());
        }else if (Build.VERSION.SDK_INT < 26){
            startForeground(ForegroundService.NOTIFICATION_ID , new Notification());
        }else{
            NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE);
            if (notificationManager != null){
                String id = "CoCo_inner_id";
                String name = "CoCo_inner";
                NotificationChannel notificationChannel = new NotificationChannel( id,name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(this ,"channel");
                Notification notification = builder.build();
                startForeground(ForegroundService.NOTIFICATION_ID, notification);
            }

        }
        // Runs on every path. stopForeground(true) removes the notification with the shared ID,
        // and stopSelf ends this service right after creation, so it never stays running.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
