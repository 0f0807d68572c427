/*
 * Contract for the app-wide object that screens reach through ApplicationController.getInstance():
 * session and user state, database DAOs, navigation intents, call and reply listeners, and
 * Bluetooth access. MainApplication implements the state, DAO and listener parts and MyApplication
 * adds the main-tab intents. Most state methods are setter and getter pairs, so a value read back
 * is whatever the last setter stored in this process.
 */
package com.telveno.coco.application;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.telveno.coco.dao.green.ActiivityCacheBeanDao;
import com.telveno.coco.dao.green.BloodOxygenBeanDao;
import com.telveno.coco.dao.green.BloodPressureBeanDao;
import com.telveno.coco.dao.green.DaoSession;
import com.telveno.coco.dao.green.ExerciseCacheBeanDao;
import com.telveno.coco.dao.green.HearRateBeanDao;
import com.telveno.coco.dao.green.SleepCacheBeanDao;
import com.telveno.coco.interfaces.DownLoadApkListener;
import com.telveno.coco.interfaces.EctCallListener;
import com.telveno.coco.interfaces.OnVideoCallBackListener;
import com.telveno.coco.interfaces.ReplyClickListener;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;
import com.melrenia.zhbraceletsdk.scan.ScanDevice;
import com.melrenia.zhbraceletsdk.service.NotificationSetting;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import okhttp3.ResponseBody;

/**
 * Public interface available to Activities and Fragments
 */

public interface IApplicationController  {
    String getDeviceName();
    void saveCurrentCaree(UserModel caree);
    UserModel getCurrentCaree();

   String getUserType();
   void setUserType(String userType);
   void setDeviceName(String deviceName);
   void setUnit(String unit);
   boolean isMobile();
   void setMobile(boolean isNetWorkUse);
   void setDownloadTask(ResponseBody call);
   ResponseBody getApkDownloadExecute();
   /**
    * In MainApplication this is the listener stored by initDownAPKListener, which is not on this
    * interface, so holders of only this type cannot set it.
    */
   DownLoadApkListener getDownLoadApkListener();
   void setCode(int code);
   boolean isUpdataRelationships();
   void setUpdataRelationships(boolean isUpdataRelationships);
   void initVideoCallback(OnVideoCallBackListener listener);
   void initEctCallListener(EctCallListener ectCallListener);

   /**
    * MainApplication keeps this flag statically, defaulting to false; only setConnected changes
    * it.
    */
   boolean isConnected();
   void setConnected(boolean connected);

   /**
    * The DAO getters return references cached when MainApplication opened the database, or null if
    * opening failed.
    */
   HearRateBeanDao getHearRateBeanDao();
   BloodOxygenBeanDao getBloodOxygenBeanDao();
   BloodPressureBeanDao getBloodpresureDao();
   ActiivityCacheBeanDao getActiivityCacheBeanDao();
   SleepCacheBeanDao getSleepCacheBeanDao();
   ExerciseCacheBeanDao getExerciseCacheBeanDao();

    Intent createMainTabIntent();

    /**
     * MyApplication passes the tab as the TAB_POSITION extra.
     */
    Intent createMainTabIntent(int tabPosition);

    Intent createMainTabIntent(Context context);

    Intent createMainTabIntent(Context context, Boolean flag);

    Intent createMainTabIntent2(Context context);

    String getMainTabActivityClassname();

    int getCurrentTabPosition();

    Intent createSafeZoneIntent(Context context, LocationTrackModel.SafeZonesBean safeZon, int position, String name);


    SharedPreferencesUtils getSharedPreferencesUtils();

    /**
     * MainApplication loads the session id from DataManager on first use and caches it;
     * saveSessionId and logout update both the cache and the stored value.
     */
    String getSessionId();
    public void saveSessionId(String sessionId);
    public void saveCurrentUser(UserModel currentUser);
    public UserModel getCurrentUser();
    public void setCurrentCareId(String careId);
    public String getCurrentCareId();
    public boolean getCurrentUserPremium();
    public String getCurrentUserId();
    /**
     * Clears the cached and persisted user and session id together.
     */
    public void logout();
    Resources getResources();
    Context getContext();
    String getString(int resId);
    String getApplicationId();
    DaoSession getDaoSession();
    void startActivity(Intent intent);

    ZhBraceletService getZhBraceletService();
    void openBleService();

    ReplyClickListener getReplyClickListener();
    void  setReplyCallback(ReplyClickListener listener);

    void setBleDeviceWrapper(BleDeviceWrapper bleDeviceWrapper);


    /**
     * MainApplication returns constant strings for both, not values taken from state.
     */
    String getPageCareeId();

    String getPageCareeModel();



    ScanDevice getScanDevice();

    NotificationSetting getNotificationSetting();


    /**
     *ECT
     * */

    EctCallListener getEctCallListener();
    OnVideoCallBackListener getListener();
    Intent createSendVideoCallIntent(Context context, String remoteId, String userName, String userAvatar, String callType) ;
    /**
     * Both call intents come from the call activities' own createIntent factories; the receive
     * variant uses the application as its context.
     */
    Intent createReceiveVideoIntent(String callId, String userId);

    Intent createLoginIntent();
}
