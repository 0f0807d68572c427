/*
 * Polls the server for the current user's stored location and posts the newest entry back as a
 * "gps" location. A Timer fires getUserLocation one second after onCreate and then every five
 * minutes (300000 ms). Its GET (request code 30) and POST (code 31) both report to onHttpResponse.
 * That callback checks for server errors, takes the last element of the returned list and sends it
 * through sendUserLocation.
 */
package com.telveno.coco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.model.LocationModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service implements OnHttpResponseListener{
    private TimerTask mTimerTask;
    /**
     * Created with the instance. The cancel call in onDestroy ends it, and no further task can be
     * scheduled on it after that.
     */
    private Timer mTimer = new Timer();
    private String userId;
    private double lat;
    private double lng;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initData();
         mTimerTask = new TimerTask() {
             @Override
             public void run() {
                 // Runs on the Timer's background thread, not the main thread.
                 getUserLocation();

             }
         };
        mTimer.schedule(mTimerTask, 1 * 1000, 5*60*1000);
    }
    private void initData(){
        // Read once at creation, so every request this service sends uses that user ID.
        userId = ApplicationController.getInstance().getCurrentUserId();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent,flags,startId);
    }
    private void getUserLocation() {
         String getUrl = String.format("https://api.health-service.example/v1/users/%1$s/location",userId);
        HttpRequest.get(null, getUrl,30,this);
    }
    private void sendUserLocation(Double latitude , Double longitude) {
        String sendUrl = String.format("https://api.health-service.example/v1/users/%1$s/location", userId);
        LocationModel locationModel = new LocationModel();
        locationModel.setLatitude(latitude);
        locationModel.setLongitude(longitude);
        locationModel.setType("gps");
        HttpRequest.post(locationModel, sendUrl, 31, this);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }


    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.getInstance().i("resultJson = "+resultJson);
        // Only object responses are checked for errors. A list response skips straight to the
        // request-code handling.
        if(resultJson.startsWith("{")){
            try {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                Integer errorCode = jsonObject.getInteger("errorCode");
                String description = jsonObject.getString("description");
                // An errorCode of 100000 leaves this branch empty and processing goes on. Any
                // other code that comes with a description shows an error and stops. A missing
                // errorCode or description also lets processing go on.
                if(errorCode!=null && errorCode == 100000){
                }else if(errorCode!=null&description!=null){
                    HttpRequest.showHttpErrorInfo(errorCode, getApplicationContext());
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.getInstance().e("onHttpResponse pase JSON error. Request Code=>" + requestCode);
                return;
            }
        }
      if (requestCode == 30){
          List<LocationModel> locationModels = com.telveno.library.util.JSON.parseArray(resultJson,LocationModel.class);
             if (locationModels!=null&&locationModels.size()>0){
                 // The last element is used; for example, a list of three entries yields index 2.
                 lat = locationModels.get(locationModels.size()-1).latitude;
                 lng = locationModels.get(locationModels.size()-1).longitude;
                 sendUserLocation(lat,lng);
             }
      }
        if (requestCode ==31){
            LogUtil.getInstance().i("sendUserLocation requestCode = "+requestCode);
        }
    }
}
