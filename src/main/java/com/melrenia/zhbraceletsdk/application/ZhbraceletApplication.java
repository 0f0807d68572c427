package com.melrenia.zhbraceletsdk.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melrenia.zhbraceletsdk.scan.ScanDevice;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

/**
 * @文件名: ZhbraceletApplication
 * @功能描述: 手环 SDK 的应用入口
 */
public class ZhbraceletApplication extends Application {
    /**
     * Null until the bracelet service is bound, and again after it goes away.
     */
    private ZhBraceletService zhBraceletService;
    private NotificationSetting notificationSetting;
    private ScanDevice scanDevice;

    /**
     * Makes the notification settings and the scanner and binds the bracelet service, which
     * reconnects to a band bound in an earlier run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationSetting = new NotificationSetting(this);
        scanDevice = new ScanDevice();
        // BIND_AUTO_CREATE creates the service when needed; it arrives later in
        // onServiceConnected, so getZhBraceletService is null until then.
        bindService(new Intent(this, ZhBraceletService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Field initializers run before onCreate, so the connection already exists when bindService
     * uses it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the service's own LocalBinder, from this process, carries the service.
            if (service instanceof ZhBraceletService.LocalBinder) {
                setZhBraceletService(((ZhBraceletService.LocalBinder) service).getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process dies; if it restarts, onServiceConnected runs
            // again.
            setZhBraceletService(null);
        }
    };

    public ZhBraceletService getZhBraceletService() {
        return zhBraceletService;
    }

    public void setZhBraceletService(ZhBraceletService zhBraceletService) {
        this.zhBraceletService = zhBraceletService;
    }

    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    public ScanDevice getScanDevice() {
        return scanDevice;
    }
}
