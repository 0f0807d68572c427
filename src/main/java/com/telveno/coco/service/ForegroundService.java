/*
 * Keeps the app process in the foreground and starts the push client. onCreate posts a foreground
 * notification under NOTIFICATION_ID; below API 26 it also launches ForegroundInnerService with
 * that same ID. It then starts ServiceManager with the application context and logo icon.
 * setForeground is a second route that uses the process ID as the notification ID: below API 18 it
 * calls startForeground directly, otherwise it binds AssistService and lets
 * AssistServiceConnection put both services in the foreground before AssistService drops its
 * notification and is unbound.
 */
package com.telveno.coco.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.util.Log;

import org.androidpn.client.ServiceManager;

public class ForegroundService extends Service {

    private String TAG = "ForegroundService";
    public static final int NOTIFICATION_ID = 8888;
    private AssistServiceConnection mConnection;
    /**
     * Process ID taken at construction and reused as the notification ID in setForeground and
     * AssistServiceConnection.
     */
    private final int PID = android.os.Process.myPid();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < 18){
            startForeground(NOTIFICATION_ID , new Notification());
            //start inner service
            Intent inner = new Intent(this ,ForegroundInnerService.class);
            startService(inner);

        }else if (Build.VERSION.SDK_INT < 26){
            startForeground(NOTIFICATION_ID , new Notification());
            //start inner service
            Intent inner = new Intent(this ,ForegroundInnerService.class);
            startService(inner);
        }else{
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null){
                // From API 26 a notification needs a channel, so this creates channel "channel" at
                // low importance, and the builder below posts on it.
                NotificationChannel notificationChannel = new NotificationChannel( "channel","keep", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(this ,"channel");
                Notification notification = builder.build();
                startForeground(NOTIFICATION_ID, notification);
            }

        }
        // Start the push service.
        ServiceManager serviceManager = new ServiceManager(ApplicationController.getInstance().getContext());
        // The icon is set before startService. The push service starts whichever branch ran above,
        // even when no notification manager was found.
        serviceManager.setNotificationIcon(R.drawable.logo_icon);
        serviceManager.startService();

    }


    @Override
    public void onStart(Intent intent, int startId) {
        // The default Service.onStartCommand calls onStart, so each start request reaches this log
        // line.
        Log.e("ForegroundService", "onStart()..."); 
    } 

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) { 
        return super.onStartCommand(intent, flags, startId); 
    }
    //  提升进程优先级
    public void setForeground() {
        if (Build.VERSION.SDK_INT < 18) {
            this.startForeground(PID, getNotification());
        } else {
            // 为了让进程优先级提升到前台，还可以显示一个通知栏通知
            if (this.mConnection == null) {
                // Created only when none is pending. onServiceConnected resets it to null, so each
                // later call builds a fresh connection.
                this.mConnection = new AssistServiceConnection();
            }

            Intent intent = new Intent(this, AssistService.class);
            // BIND_AUTO_CREATE creates AssistService if needed, and the result arrives later in
            // AssistServiceConnection.onServiceConnected.
            bindService(intent, mConnection, BIND_AUTO_CREATE);
        }

    }
    private Notification getNotification() {
        return new Notification.Builder(ApplicationController.getInstance().getContext())
                .setContentTitle("New mail from " + "CoCo")
                .setContentText("CoCo notification")
                .setSmallIcon(R.drawable.logo_icon)
                .build();
    }

    private class AssistServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MyService: onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MyService: onServiceConnected");
            // The cast holds only while AssistService runs in this process, where onBind hands
            // back its LocalBinder itself.
            AssistService assistService = ((AssistService.LocalBinder) service).getService();
            ForegroundService.this.startForeground(PID, getNotification());

            // AssistService posts under the same PID as this service and then removes its
            // notification with stopForeground(true). Unbinding afterwards lets the bind-only
            // AssistService be destroyed once no other client holds it.
            assistService.startForeground(PID, getNotification());
            assistService.stopForeground(true);
            unbindService(mConnection); // 断开连接
            mConnection = null;
        }
    }
    private class ProcessBinder extends android.os.Binder {
    }
    public static class AssistService extends Service {
        private static final String TAG = "AssistService";

        @Override
        public IBinder onBind(Intent intent) {
            Log.d(TAG, "AssistService: onBind()");
            return new AssistService.LocalBinder();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d(TAG, "AssistService: onDestroy()");
        }

        public class LocalBinder extends Binder {
            public AssistService getService() {
                return AssistService.this;
            }
        }
    }
}
