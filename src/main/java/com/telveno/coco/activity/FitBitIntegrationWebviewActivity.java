/*
 * Hosts a web page for linking the account, opened with the current user's id in its query, and
 * lets the user record the linked device locally and on the backend. The top-bar Go button
 * replaces the stored band with a disconnected placeholder entry, posts it, and then either
 * returns to the main tabs or just closes. The download button opens an external gallery page in
 * another app.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.manager.BandManager;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.BandModel;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class FitBitIntegrationWebviewActivity extends BaseActivity
        implements View.OnClickListener {

    public EditText editText;
    public  WebView webView;
    public ImageButton ivback;
    private  Button  downFit;
    private String parentComponentKey ;
    /**
     * Built when the activity object is constructed, so it carries whatever user id is current at
     * that moment.
     */
    public String url ="https://service.vendor.example/fitbit/connect?uuid="+ ApplicationController.getInstance().getCurrentUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitbit_webview);

        initView();
        initData();
        initEvent();
        // The key's presence decides where saveAndExit goes: absent means the main tab screen is
        // opened, present means this screen just finishes.
        if (null != getIntent() &&
                null != getIntent().getExtras() &&
                getIntent().getExtras().containsKey("PARENT_COMPONENT_KEY")){
            parentComponentKey= getIntent().getExtras().getString("PARENT_COMPONENT_KEY");
        }
        else
        {
            parentComponentKey = null;
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        ivback = findView(R.id.ibTopbarReturn);
        editText = findView(R.id.edittext_fitbit);
        btnTopbarGo =  (Button) findView(R.id.btnTopbarGo);
        webView =  findView(R.id.fitbit_webview);
        downFit = findViewById(R.id.down_fit);
        WebSettings ws = webView.getSettings();
        // JavaScript, DOM storage and file/content access are on so the loaded page can run its
        // scripts and keep state in the WebView.
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadWithOverviewMode(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT );
        ws.setBuiltInZoomControls(true);
        ws.setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        //Mark that the WebView can read the contents of the ContentProvider
        //标记允许WebView读取ContentProvider中的内容
        ws.setAllowContentAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            /**
             * Give application a chance to take over control when a new url
             * is about to be loaded in the current WebView.
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Links that do not start with "http" are left to the WebView; http and https
                // links are loaded in this same view instead of leaving the app.
                if(!url.startsWith("http") & !url.startsWith("https")){
                    return  false;
                }
                view.loadUrl(url);
                return true;
            }
        });
    }


    @Override
    public void initData() {
        LogUtil.getInstance().i("url = " + url);
        // The address box only mirrors the starting URL; nothing here loads what the user types
        // into it.
        editText.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void initEvent() {
        ivback.setOnClickListener(this);
        btnTopbarGo.setOnClickListener(this);
        downFit.setOnClickListener(this);
        // This anonymous listener replaces the one set on the line above, so the activity's
        // onClick never receives this button's clicks.
        downFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://gallery.fitbit.com/details/e257475a-c648-43bd-9cc7-285331e83991");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {
            finish();
        } else if (id == R.id.btnTopbarGo) {
            saveAndExit();
        }
    }

    /**
     * Drops the current band, saves a disconnected placeholder band with an empty address, then
     * mirrors the same device name and status into a BandDeviceEntity.
     */
    private void saveAndExit() {

        BandManager.getInstance().removeBand();
        BandModel dm = new BandModel();
        dm.setDeviceAddress("");
        dm.setDeviceName("Fitbit");
        dm.setDevice(2);
        dm.setDeviceState("DISCONNECTED");
        BandManager.getInstance().saveCurrentBand(dm);

        // save settings to backend
        SharedPreferencesUtils.getBandDeviceEntity();
        BandDeviceEntity deviceEntiy = new BandDeviceEntity();
        deviceEntiy.setDeviceName("Fitbit");
        deviceEntiy.setStatus("DISCONNECTED");
        // The post runs asynchronously and its reply is only logged, so the local save and
        // navigation below go ahead whether it succeeds or not.
        postDeviceInfo(deviceEntiy);
        SharedPreferencesUtils.setBandDeviceEntity(deviceEntiy);

        if (parentComponentKey == null) {
            // Opens the main screen on tab index 4.
            Intent mainIntent = ApplicationController.getInstance().createMainTabIntent(4);
            toActivity(mainIntent);
        }
        else{
            finish();
        }

    }

    private void postDeviceInfo(BandDeviceEntity entity) {
        String url = HttpRequest.getBandInfo;
        // Same placeholder rule as elsewhere: the URL is rebuilt only when the template has
        // {user_uuid} and a user id exists; no GiveeId is added on this path.
        if (url.contains("{user_uuid}")){
            if (!TextUtils.isEmpty(ApplicationController.getInstance().getCurrentUserId())) {
                url = HttpRequest.URL_BASE +  "/setting/users/"+ ApplicationController.getInstance().getCurrentUserId() + "/band";
            }
        }
        HttpRequest.post(entity, url, 100, new OnHttpResponseListener() {

            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception error) {
                LogUtil.getInstance().i("post_requestCode = " + requestCode + " -- resultJson = " + resultJson);
            }
        });
    }


}
