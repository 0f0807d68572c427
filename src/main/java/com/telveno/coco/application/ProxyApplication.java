/*
 * An application class that, as soon as it attaches, loads
 * com.telveno.coco.application.ApplicationImpl by reflection and keeps it as its
 * IApplicationListener. It then forwards attach, create and configuration-change events to that
 * object. The getters cast the same object to ApplicationImpl to reach the bracelet service, the
 * notification setting and the device scanner. If the class cannot be loaded or instantiated, the
 * listener stays null and no lifecycle event is forwarded.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.melrenia.zhbraceletsdk.scan.ScanDevice;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

public class ProxyApplication extends MultiDexApplication {

    private IApplicationListener iApplicationListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Resolved in attachBaseContext, the earliest application hook, so the listener exists
        // before onCreate, onConfigurationChanged or any getter runs.
        iApplicationListener = getProxyApplication();
        if (null != iApplicationListener) {
            iApplicationListener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (null != iApplicationListener) {
            iApplicationListener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != iApplicationListener) {
            iApplicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. On any of the three caught
     * failures the stack trace is printed and null is returned.
     */
    private IApplicationListener getProxyApplication() {
        try {
            Class appClass = Class.forName("com.telveno.coco.application.ApplicationImpl");
            return (IApplicationListener) appClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These getters expect the listener to be an ApplicationImpl instance created during attach.
     */
    public ZhBraceletService getZhBraceletService() {
        return ((ApplicationImpl) iApplicationListener).getZhBraceletService();
    }

    public NotificationSetting getNotificationSetting() {
        return ((ApplicationImpl) iApplicationListener).getNotificationSetting();
    }
    public ScanDevice getScanDevice() {
        return ((ApplicationImpl) iApplicationListener).getScanDevice();
    }
}
