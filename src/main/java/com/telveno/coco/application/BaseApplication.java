/*
 * Application subclass on the bracelet SDK's application class that records itself as a static
 * instance, initialises the DataKeeper and SettingUtil helpers at startup, and binds the bracelet
 * Bluetooth service on request. The binding callbacks hand the bound service to the inherited
 * setZhBraceletService, and pass null to it on disconnect.
 */
package com.telveno.coco.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telveno.coco.common.R;
import com.telveno.library.util.DataKeeper;
import com.telveno.library.util.Log;
import com.telveno.library.util.SettingUtil;
import com.melrenia.zhbraceletsdk.application.ZhbraceletApplication;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

public class BaseApplication extends ZhbraceletApplication {

    private static final String TAG = "BaseApplication";

    /**
     * Set by init, so it stays null until onCreate or an explicit init call has run.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "项目启动 >>>>>>>>>>>>>>>>>>>> \n\n");
        init(this);
    }

    /**
     * A null argument is logged as an error, but DataKeeper and SettingUtil are still initialised
     * with it.
     */
    public static void init(Application application) {
        instance = application;
        if (instance == null) {
            Log.e(TAG, "\n\n\n\n\n !!!!!! 调用BaseApplication中的init方法，instance不能为null !!!\n <<<<<< init  instance == null ！！！ >>>>>>>> \n\n\n\n");
        }
        DataKeeper.init(instance);
        SettingUtil.init(instance);
    }

    public String getAppName()   {
        return getResources().getString(R.string.app_name);
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the service arrives asynchronously
     * through mServiceConnection.
     */
    public void openBleService(){
        Intent bleServiceIntent = new Intent(this, ZhBraceletService.class);
        bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    public String getAppVersion() {
        return "";
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setZhBraceletService(null);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            setZhBraceletService(((ZhBraceletService.LocalBinder) service).getService());
        }
    };

}
