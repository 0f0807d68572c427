/*
 * Listens to posted status-bar notifications and forwards the text of selected ones to the band
 * through SyncQiwoDataUtils.SyncNotification. For each posted notification it reads the title and
 * text extras and loads the current user's DeviceSettingsVo from CacheManager. It then maps the
 * posting package to a type constant, but only when the settings list names that type. Packages
 * not handled in the switch are ignored.
 */
package com.telveno.coco.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.vo.DeviceSettingsVo;
import com.telveno.library.manager.CacheManager;

import java.util.Arrays;

@SuppressLint("OverrideAbstract")
public class NotificationService extends NotificationListenerService {
    /**
     * Type codes passed to SyncNotification. There is no 5, and the in-call branch below can also
     * send 16.
     */
    public static final int NOTIFICATION_CALL = 0;
    public static final int NOTIFICATION_SMS = 1;
    public static final int NOTIFICATION_QQ = 2;
    public static final int NOTIFICATION_WECHAT = 3;
    public static final int NOTIFICATION_FACEBOOK = 4;
    public static final int NOTIFICATION_TWITTER = 6;


    /**
     * Kept between callbacks. When a notification has no extras, the values from the previous one
     * remain and are what gets forwarded.
     */
    private String mTitle ;
    private String mContent ;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.getInstance().d("onCreate");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtil.getInstance().i("onNotificationPosted: " + " " + sbn);
        super.onNotificationPosted(sbn);
        DeviceSettingsVo settingsVo = CacheManager.getInstance().get(DeviceSettingsVo.class,
                ApplicationController.getInstance().getCurrentUserId());
        Bundle extras = sbn.getNotification().extras;
        if (extras != null){
            // getCharSequence returns "" when the key is missing, and String.valueOf turns the
            // result into a String. mTitle is filled, but only mContent is forwarded.
            mTitle = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
            mContent = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
        }
        // Without cached settings for the current user nothing is forwarded, though the fields
        // above have already been updated.
        if (settingsVo == null){return;}
        if (settingsVo.getBandVibrateOnNotification()!=null){
            // Arrays.toString, lowercased, gives one string to search. For example, elements
            // printing as WECHAT and CALL give "[wechat, call]", which contains "call". Matching
            // is by substring, so any element containing a keyword enables that type.
            String setSettings=Arrays.toString(settingsVo.getBandVibrateOnNotification()).toLowerCase();
            LogUtil.getInstance().d("getPackageName() : "+ sbn.getPackageName());
            // A switch on a String compares with equals. Packages not listed fall through and
            // nothing is sent.
            switch (sbn.getPackageName()){
                case "com.tencent.mm":  //  wechat
                    if (!setSettings.contains("wechat")){
                        return;
                    }
                   SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_WECHAT,mContent);
                    break;
                case "com.facebook.katana":  //  facebook
                    if (!setSettings.contains("facebook")){
                        return;
                    }
                    SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_FACEBOOK,mContent);
                    break;
                case "com.twitter.android":  //twitter
                    if (!setSettings.contains("twitter")){
                        return;
                    }
                    SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_TWITTER,mContent);
                                    break;
                // Two messaging packages share the "sms" check and the SMS type.
                case  "com.android.mms":
                case "com.samsung.android.messaging":    //   SMS
                    if (!setSettings.contains("sms")){
                        return;
                    }
                    SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_SMS,mContent);
                    break;
                case "com.android.incallui":   //  call
                    if (!setSettings.contains("call")){
                        return;
                    }
                    SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_CALL,mContent);
                    break;
                case "com.samsung.android.incallui":
                    if (!setSettings.contains("call")){
                        return;
                    }
                    // On one exact Build.DISPLAY value the notification category decides: "call"
                    // sends NOTIFICATION_CALL and anything else sends type 16. Every other build
                    // sends NOTIFICATION_CALL.
                    if (Build.DISPLAY.equals("PPR1.180610.011.G9500ZHS6DUD1")){
                        if("call".equals(sbn.getNotification().category)){
                            SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_CALL,mContent);
                        }else {
                            SyncQiwoDataUtils.SyncNotification(this,16,mContent);
                        }
                    }else{
                        SyncQiwoDataUtils.SyncNotification(this,NotificationService.NOTIFICATION_CALL,mContent);
                    }
                    break;
            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.getInstance().d("onLowMemory");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.getInstance().d("onDestroy");
    }
}
