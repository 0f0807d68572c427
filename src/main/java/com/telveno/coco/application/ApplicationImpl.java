/*
 * Application that forwards its attach, create and configuration-change lifecycle to a delegate
 * loaded by reflection, and exposes that delegate's bracelet service, notification settings and
 * scan device. Each proxy hook runs the framework super method first and the delegate second. The
 * delegate is created in onProxyAttachBaseContext, so that hook must run before onProxyCreate and
 * onProxyConfigurationChanged, which skip forwarding while the field is null.
 */
package com.telveno.coco.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.melrenia.zhbraceletsdk.scan.ScanDevice;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

public class ApplicationImpl extends Application implements IApplicationListener {

    /**
     * Delegate created in onProxyAttachBaseContext; it stays null if reflective loading failed,
     * and the three getters below cast it to ZhbraceletApplicationImpl.
     */
    private IZhbraceletApplicationListener iZhbraceletApplicationListener;

    @Override
    public void onProxyAttachBaseContext(Context base) {
        super.attachBaseContext(base);
        iZhbraceletApplicationListener = getZhbraceletApplication();
        if (iZhbraceletApplicationListener!=null){
            iZhbraceletApplicationListener.onZhbraceletAttachBaseContext(base);
        }
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();

        if (iZhbraceletApplicationListener!=null){
            iZhbraceletApplicationListener.onZhbraceletCreate();
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (iZhbraceletApplicationListener!=null){
            iZhbraceletApplicationListener.onZhbraceletConfigurationChanged(newConfig);
        }

    }

    /**
     * Loads the class by its fixed name and calls its no-argument constructor. A missing class, an
     * abstract class or an inaccessible constructor has its exception printed and returns null,
     * which turns off all forwarding.
     */
    private IZhbraceletApplicationListener getZhbraceletApplication() {
        IZhbraceletApplicationListener iZhbraceletApplication = null;
        try {
            Class zhbraceletApplication = Class.forName("com.telveno.coco.application.ZhbraceletApplicationImpl");
            iZhbraceletApplication = (IZhbraceletApplicationListener) zhbraceletApplication.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return iZhbraceletApplication;
    }

    /**
     * Bluetooth Service
     * */
    public ZhBraceletService getZhBraceletService() {
        // Call these getters only after a successful load: a null delegate casts to null and the
        // following call then throws NullPointerException.
        ZhbraceletApplicationImpl iZhbraceletApplication = (ZhbraceletApplicationImpl) iZhbraceletApplicationListener;
        return iZhbraceletApplication.getZhBraceletService();
    }

    /**
     * device notification
     * */
    public NotificationSetting getNotificationSetting(){
        ZhbraceletApplicationImpl iZhbraceletApplicationListener = (ZhbraceletApplicationImpl) this.iZhbraceletApplicationListener;
        return iZhbraceletApplicationListener.getNotificationSetting();
    }

    /**
     * device parameter
     * */
    public ScanDevice getScanDevice(){
        ZhbraceletApplicationImpl iZhbraceletApplicationListener = (ZhbraceletApplicationImpl) this.iZhbraceletApplicationListener;
        return iZhbraceletApplicationListener.getScanDevice();
    }

}
