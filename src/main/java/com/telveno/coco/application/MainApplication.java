/*
 * Central application object that opens the encrypted local database, caches its DAOs, binds
 * KCTBluetoothService, starts the location service and registers itself as the global
 * IApplicationController. User, session, caree, connection and DAO state sit in static fields, so
 * they are shared process-wide, while careId, userType, listeners and the download body belong to
 * the instance. The current user and session id are read lazily from DataManager and written back
 * through it on save and logout, keeping memory and storage in step. Subclasses supply the
 * navigation intents left abstract here.
 */
package com.telveno.coco.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.ReceiveVideoActivity;
import com.telveno.coco.activity.SendVideoCallActivity;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.service.LocationService;
import com.telveno.coco.dao.green.ActiivityCacheBeanDao;
import com.telveno.coco.dao.green.BloodOxygenBeanDao;
import com.telveno.coco.dao.green.BloodPressureBeanDao;
import com.telveno.coco.dao.green.DaoMaster;
import com.telveno.coco.dao.green.DaoSession;
import com.telveno.coco.dao.green.ExerciseCacheBeanDao;
import com.telveno.coco.dao.green.FeedDao;
import com.telveno.coco.dao.green.HearRateBeanDao;
import com.telveno.coco.dao.green.SleepCacheBeanDao;
import com.telveno.coco.interfaces.DownLoadApkListener;
import com.telveno.coco.interfaces.EctCallListener;
import com.telveno.coco.interfaces.OnVideoCallBackListener;
import com.telveno.coco.interfaces.ReplyClickListener;
import com.telveno.coco.manager.DataManager;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.service.KCTBluetoothService;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.Utils;
import com.telveno.library.util.DataKeeper;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

import org.greenrobot.greendao.database.Database;

import okhttp3.ResponseBody;

public abstract class MainApplication extends ProxyApplication implements IApplicationController {

    private static final String TAG = "MyApplication";

    /**
     * Static flags: isConnected defaults to false and isMobile to true, shared by every caller
     * through the controller.
     */
    private static boolean isConnected;
    private static boolean isMobile = true;
    private static UserModel currentUser;
    private static UserModel currentCaree;
    /**
     * Starts as an empty string, not null, and lives only in memory.
     */
    private String careId = "";
    private boolean isupdatarelationships = false;
    /**
     * Cached session id; null means not yet loaded or logged out, which makes getSessionId ask
     * DataManager again.
     */
    private static String currentSessionId;

    private String userType = "";
    /**
     * Static so its callbacks can store the bound service in the static mKCTBluetoothService;
     * initialize runs right after binding, and any exception there, including a binder of another
     * type failing the cast, is only printed.
     */
    public static final ServiceConnection mServiceConnection2 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                mKCTBluetoothService = ((KCTBluetoothService.LocalBinder) service)
                        .getService();
                mKCTBluetoothService.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mKCTBluetoothService = null;
        }
    };
    private OnVideoCallBackListener listener;
    private EctCallListener ectCallListener;
    private ReplyClickListener replyClickListener;
    private ResponseBody apkDownloadExecute;
    private int code;
    private static FeedDao mFeedDao;
    private static SharedPreferencesUtils sharedPreferencesUtils;
    private DownLoadApkListener downLoadApkListener;
    private static HearRateBeanDao hearRateBeanDao;
    private static BloodOxygenBeanDao bloodOxygenBeanDao;
    private static BloodPressureBeanDao bloodPressureBeanDao;
    private static ActiivityCacheBeanDao actiivityCacheBeanDao;
    private static SleepCacheBeanDao sleepCacheBeanDao;
    private static ExerciseCacheBeanDao exerciseCacheBeanDao;

    private String deviceName = "";
    private String unit = "";

    /**
     * Set when the bind from initBlueTooth connects and reset to null on disconnect; null until
     * that connection arrives.
     */
    private static KCTBluetoothService mKCTBluetoothService;

    @Override
    public DaoSession getDaoSession() {
        return daoSession;
    }

    private static DaoSession daoSession;
    @Override
    public void onCreate() {
        super.onCreate();
        // The database opens before anything else in this method, so the DAO fields are set before
        // services start or the controller is registered.
        initDao();

        // Debug mode is the FLAG_DEBUGGABLE bit of the installed application flags: a debuggable
        // build gives a non-zero AND and so true, a release build gives zero and false.
        Utils.setAPKInDebugMode((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // From here on ApplicationController.getInstance() returns this object instead of null.
        ApplicationController.setInstance(this);

        DataKeeper.init(this);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
        KCTBluetoothManager.getInstance().init(this);
        // Binding is asynchronous, so mKCTBluetoothService is still null when onCreate returns.
        initBlueTooth();

        // The location service is started rather than bound, and nothing here stops it.
        startService(new Intent(this, LocationService.class));


        Controller.initialize(MainApplication.this);

        PackageManager pm = this.getPackageManager();
        try {
            // The version name of this package goes to Utils; if the lookup throws, the exception
            // is printed and no version is set.
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            Utils.setVersion(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initVideoCallback(OnVideoCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void initEctCallListener(EctCallListener ectCallListener) {
        this.ectCallListener = ectCallListener;

    }

    @Override
    public void setReplyCallback(ReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public void initDownAPKListener(DownLoadApkListener listener){
        this.downLoadApkListener=listener;
    }

    /**
     * Opens the database file named cocoband through an encrypted writable handle, starts one
     * session and caches each DAO it serves. Any exception is printed and swallowed; fields
     * assigned before the failure keep their values and the rest stay null in a fresh process, so
     * the DAO getters can return null.
     */
    private void initDao() {
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "cocoband", null);
            Database db = helper.getEncryptedWritableDb("YOUR_DB_PASSWORD");
            DaoMaster daoMaster = new DaoMaster(db);
            daoSession=daoMaster.newSession();
            mFeedDao=daoSession.getFeedDao();
            hearRateBeanDao=daoSession.getHearRateBeanDao();
            bloodOxygenBeanDao=daoSession.getBloodOxygenBeanDao();
            bloodPressureBeanDao=daoSession.getBloodPressureBeanDao();
            actiivityCacheBeanDao=daoSession.getActiivityCacheBeanDao();
            sleepCacheBeanDao=daoSession.getSleepCacheBeanDao();
            exerciseCacheBeanDao=daoSession.getExerciseCacheBeanDao();



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static FeedDao getFeedDao(){
      return mFeedDao;
    }

    @Override
    public HearRateBeanDao getHearRateBeanDao() {
        return hearRateBeanDao;
    }

    @Override
    public BloodOxygenBeanDao getBloodOxygenBeanDao() {
        return bloodOxygenBeanDao;
    }

    @Override
    public BloodPressureBeanDao getBloodpresureDao() {
        return bloodPressureBeanDao;
    }

    @Override
    public ActiivityCacheBeanDao getActiivityCacheBeanDao() {
        return actiivityCacheBeanDao;
    }

    @Override
    public SleepCacheBeanDao getSleepCacheBeanDao() {
        return sleepCacheBeanDao;
    }

    @Override
    public ExerciseCacheBeanDao getExerciseCacheBeanDao() {
        return exerciseCacheBeanDao;
    }

    @Override
    public SharedPreferencesUtils getSharedPreferencesUtils() {
        return sharedPreferencesUtils;
    }

    @Override
    public ReplyClickListener getReplyClickListener() {
        return replyClickListener;
    }

    @Override
    public String getPageCareeId() {
        return "PAGE_CAREE_ID";
    }

    @Override
    public String getPageCareeModel() {
        return "PAGE_CAREE_MODEL";
    }

    /**
     * Goes through getCurrentUser so the lazy load from DataManager happens here too; with no user
     * it returns an empty string instead of null.
     */
    public String getCurrentUserId() {
        currentUser = getCurrentUser();
        return currentUser == null ? "" : currentUser.getId();
    }
    @Override
    public String getCurrentCareId() {
        return careId;
    }

    @Override
    public void setCurrentCareId(String id) {
        careId = id;
    }

    @Override
    public boolean isUpdataRelationships() {
        return isupdatarelationships;
    }

    @Override
    public void setUpdataRelationships(boolean up) {
        isupdatarelationships = up;
    }

    /**
     * Cached in the static field after the first non-null load; later changes in DataManager are
     * not seen until logout resets the cache to null.
     */
    public UserModel getCurrentUser() {
        if (currentUser == null) {
            currentUser = DataManager.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    public void saveCurrentUser(UserModel user) {
        // A null user is rejected with a log line and leaves both the cache and storage unchanged;
        // logout is the path that clears the user.
        if (user == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }
        currentUser = user;
        DataManager.getInstance().saveCurrentUser(currentUser);
    }

    @Override
    public String getSessionId() {
        // If DataManager also returns null, the lookup repeats on every call until a session id is
        // saved.
        if (currentSessionId == null) {
            currentSessionId = DataManager.getInstance().getSessionId();
        }
        return currentSessionId;
    }

    @Override
    public void saveSessionId(String sessionId) {
        currentSessionId = sessionId;
        DataManager.getInstance().saveSessionId(currentSessionId);
    }

    public boolean getCurrentUserPremium() {
        return DataManager.getInstance().getUserPremium();
    }

    /**
     * Clears both in-memory caches and saves null through DataManager for the user and the session
     * id, so the next getter call reloads from storage.
     */
    public void logout() {
        currentUser = null;
        DataManager.getInstance().saveCurrentUser(currentUser);
        currentSessionId = null;
        DataManager.getInstance().saveSessionId(currentSessionId);
    }

    @Override
    public Intent createSendVideoCallIntent(Context context, String remoteId, String userName, String userAvatar, String callType) {
        return SendVideoCallActivity.createIntent(context, remoteId, userName, userAvatar, callType);
    }

    @Override
    public void setBleDeviceWrapper(BleDeviceWrapper bleDeviceWrapper) {

    }

    public void initBlueTooth() {
        // Uses the static mServiceConnection2, so the connected service lands in a static field
        // shared across the process.
        Intent bleServiceIntent = new Intent(this, KCTBluetoothService.class);
        bindService(bleServiceIntent, mServiceConnection2, Context.BIND_AUTO_CREATE);
    }

    public OnVideoCallBackListener getListener() {
        return listener;
    }

    /**
     * Logs an error when no listener was registered through initEctCallListener but still returns
     * null, so callers must check for it.
     */
    public EctCallListener getEctCallListener() {
        if (ectCallListener == null) {
            LogUtil.getInstance().e("FATAL EXCEPTION: ECTCallListener is not initialized");
        }
        return ectCallListener;
    }

    @Override
    public Intent createReceiveVideoIntent(String callId, String userId) {
        return ReceiveVideoActivity.createIntent(MainApplication.this, callId, userId);
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public Intent createLoginIntent() {
        return LoginActivity.createIntent(MainApplication.this);
    }

    @Override
    public DownLoadApkListener getDownLoadApkListener() {
        return downLoadApkListener;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public void openBleService() {
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void saveCurrentCaree(UserModel caree) {
        currentCaree = caree;
    }

    @Override
    public UserModel getCurrentCaree() {
        return currentCaree;
    }

    @Override
    public boolean isMobile() {
        return isMobile;
    }

    @Override
    public void setMobile(boolean ism) {
        isMobile = ism;
    }

    @Override
    public void setDownloadTask(ResponseBody call) {
        apkDownloadExecute = call;
    }


    @Override
    public ResponseBody getApkDownloadExecute() {
        return apkDownloadExecute;
    }

    @Override
    public Intent createSafeZoneIntent(Context context, LocationTrackModel.SafeZonesBean safeZon, int position, String name) {
        return null;
    }

    @Override
    public Context getContext() {
        // Returns the application object itself, so the context lives as long as the process.
        return this;
    }

}
