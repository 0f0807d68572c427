/*
 * Shows and drives a device-link screen: a toggle requests a passcode from the backend, shows it,
 * and starts a five-second polling loop that asks for the registration status. Once a status reply
 * parses, polling stops and a follow-up request fetches band status and battery into a third
 * label. The timer task and both status callbacks share the isrequest flag, so a new status
 * request is not started while one is still in flight. The careeId extra, when present, is
 * appended as a GiveeId query to every request.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;

import java.util.Timer;
import java.util.TimerTask;

public class FitBitActivity extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{
    public ImageView aSwitch;
    public ImageButton ivBack;
    /**
     * Tracks the toggle's on/off state; it starts false on every creation, and this class only
     * writes the persisted "fitbit" value, never reads it back.
     */
    public boolean flag = false;
    public LinearLayout lyFitBit;
    public Timer timer;
    /**
     * True from the moment a status or battery request is sent until its callback runs; timer
     * ticks that arrive meanwhile do nothing.
     */
    public  boolean  isrequest = false;
    public  Button btDownload;
    public   TextView tvShow,tvShow2,tvShow3;
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FitBitActivity.class);

        return intent;
    }

    public static Intent createIntent(Context context,String id) {
        Intent intent = new Intent(context, FitBitActivity.class);
        // The extra key comes from ApplicationController, and onCreate reads the id back with the
        // same key, so both sides must keep using getPageCareeId().
        intent.putExtra(ApplicationController.getInstance().getPageCareeId(),id);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitbit_activity);

        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();
        // Without a careeId, polling starts at once; with one, it starts only after a passcode
        // request succeeds.
        if(careeId == null){
            startTimer();
        }

    }

    @Override
    public void initView() {
        tvShow=findViewById(R.id.tv_show);
        tvShow2=findViewById(R.id.tv_show2);
        tvShow3=findViewById(R.id.tv_show3);
        aSwitch = findViewById(R.id.fitbit_switch);
        aSwitch.setOnClickListener(this);

        ivBack = findViewById(R.id.ibTopbarReturn);
        ivBack.setOnClickListener(this);
         lyFitBit = findView(R.id.ll_fitbitt);
         btDownload = findView(R.id.btnLogin);
         btDownload.setOnClickListener(this);
         lyFitBit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {
            finish();
        } else if (id == R.id.fitbit_switch) {
            // Turning off persists false and stops polling; turning on persists true and requests
            // a new passcode, which restarts polling on success.
            if (flag) {
                flag = false;
                aSwitch.setSelected(false);
                SharedPreferencesUtils.writeBoolean("fitbit",false);
                stopTimer();
            } else {
                flag = true;
                aSwitch.setSelected(true);
                SharedPreferencesUtils.writeBoolean("fitbit",true);
                getPasscode();
            }
        } else if (id == R.id.ll_fitbitt) {
            startActivity(new Intent(this, FitBitIntegrationWebviewActivity.class));
        } else if (id == R.id.btnLogin) {

            Intent intent = new Intent();
            // An implicit VIEW intent, so whichever installed app handles the link opens it.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://gallery.fitbit.com/details/e257475a-c648-43bd-9cc7-285331e83991");
            intent.setData(content_url);
            startActivity(intent);
        }
    }
    /*
   Get passcode
 */
    public void getPasscode() {
        String url = HttpRequest.getFitbitCode;
        // The full URL is built only when the configured template still holds the {user_uuid}
        // placeholder and a user id exists; e.g. user "u1" with careeId "c9" gives URL_BASE +
        // "/device/users/u1/passcode?GiveeId=c9". A template without the placeholder is used
        // unchanged and gets no GiveeId.
        if (url.contains("{user_uuid}")){
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE + "/device/users/"+ ApplicationController.getInstance().getCurrentUserId() + "/passcode";
            }
            if (careeId!=null){
                url= url+"?GiveeId="+careeId;
            }
        }
        showLoading();
        // PUT with no body and request code 100; the loading indicator is hidden first thing in
        // the callback, whatever the outcome.
        HttpRequest.put(null, url, 100, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                hideLoading();
                try {
                    JSONObject joResult = JSON.parseObject(resultJson);
                    String userInfo=joResult.getString("code");
                    // Only a non-empty "code" field counts as success: the code is shown, the
                    // whole raw reply is stored under "fitbitcode", and polling begins.
                    if (!TextUtils.isEmpty(userInfo)) {
                        tvShow.setText(userInfo);
                        SharedPreferencesUtils.writeString("fitbitcode",resultJson);
                        startTimer();
                    }
                }
                catch (Exception e){
                    // Any parse or field-access exception, including one from an empty reply, is
                    // shown as a toast and polling is not started.
                    showToast(e.toString());
                }
            }
        });




    }
    private void startTimer(){
        // The existing timer is reused, so each call adds another repeating task to it rather than
        // replacing the old one.
        if (timer == null) {
            timer = new Timer();
        }
        // First run is immediate (delay 0), then every 5000 ms on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(isrequest == false){
                    getIntegrationStatus();
                }

            }
        }, 0, 5000);
    }
    private void stopTimer(){
        if (timer != null) {
            // Clearing isrequest here lets the next started timer send a request right away.
            isrequest = false;
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /*
      Get the Fitbit registration status
    */
    public void getIntegrationStatus() {
        // Set before the request so the five-second tick cannot queue a second status request
        // while this one is pending.
        isrequest = true;
        String url = HttpRequest.getIntegrationStatus;
        if (url.contains("{user_uuid}")){
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE + "/device/users/"+ ApplicationController.getInstance().getCurrentUserId() + "/registration-status";
            }
            if (careeId!=null){
                url= url+"?GiveeId="+careeId;
            }
        }
        HttpRequest.get(null, url, 100, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                isrequest = false;
                String box1="";
                // An empty reply leaves the timer running, so the next tick asks again.
                if(!TextUtils.isEmpty(resultJson))
                {
                    try {
                        JSONObject joResult = JSON.parseObject(resultJson);
                        String FirmwareUpdate=joResult.getString("FirmwareUpdate");
                        String   DeviceName=joResult.getString("DeviceName");
                        String   DeviceId=joResult.getString("DeviceId");
                        String   Status=joResult.getString("Status");
                        // Any reply that parses ends polling, whatever its Status value.
                        stopTimer();
                        // Absent fields are turned into empty strings so the label shows
                        // "DeviceId:" rather than "DeviceId:null".
                        if(TextUtils.isEmpty(FirmwareUpdate))
                        {
                            FirmwareUpdate ="";
                        }
                        if(TextUtils.isEmpty(Status))
                        {
                            Status ="";
                        }
                        if(TextUtils.isEmpty(DeviceId))
                        {
                            DeviceId ="";
                        }
                        if(TextUtils.isEmpty(DeviceName))
                        {
                            DeviceName ="";
                        }

                        // Compared against this exact literal; any other Status, including an
                        // empty one, shows the three-line firmware/id/name text.
                        if(Status.equals("NO_DEIVCE"))
                        {
                            tvShow2.setText("No Device");
                        }
                        else
                        {
                            box1 ="FirmwareUpdate:"+FirmwareUpdate+"\r\n"+"DeviceId:"+
                                    DeviceId+"\r\n"+"DeviceName:"+DeviceName;
                            tvShow2.setText(box1);
                        }
                        // The battery request is chained after every parsed status reply, and it
                        // sets isrequest again.
                        getDeviceBattery();
                    }
                    catch (Exception e){
                    }
                }else{
                    tvShow2.setText("No Device");
                }

            }
        });




    }
    public void getDeviceBattery() {
        isrequest = true;
        String url = HttpRequest.getBandInfo;
        if (url.contains("{user_uuid}")){
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE + "/setting/users/"+ ApplicationController.getInstance().getCurrentUserId() + "/band";
            }
            if (careeId!=null){
                url= url+"?GiveeId="+careeId;
            }
        }
        HttpRequest.get(null, url, 100, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                isrequest = false;
                String box2="";
                if(!TextUtils.isEmpty(resultJson))
                {
                    try {
                        JSONObject joResult = JSON.parseObject(resultJson);
                        // Status is not replaced with an empty string here, so an absent value is
                        // concatenated as the parser returns it.
                        String   Status=joResult.getString("Status");
                        Float BatteryPct=joResult.getFloat("BatteryPct");
                        // Stops polling a second time; when the timer is already null this does
                        // nothing.
                        stopTimer();
                        box2 ="Status:"+Status+"\r\n"+"Battery:"+BatteryPct;
                        tvShow3.setText(box2);

                    }
                    catch (Exception e){
                    }
                }else{
                    tvShow3.setText("NO Device");
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops issuing requests once the screen is gone.
        stopTimer();
    }
}
