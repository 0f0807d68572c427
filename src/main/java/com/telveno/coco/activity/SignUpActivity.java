/*
 * Shows the sign-up web page in a WebView with JavaScript, DOM storage, file and content access
 * enabled, and keeps http and https navigation inside that WebView; the top-bar return button
 * closes the screen.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class SignUpActivity extends BaseActivity implements View.OnClickListener{
    public WebView webView;
    public ImageButton ivback;
    /**
     * The fixed sign-up page that initView loads.
     */
    public String url = "https://www.app-portal.example/signup?f=app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_webview);
        // initData runs before initView here; both initData and initEvent are empty.
        initData();
        initView();
        initEvent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView()
    {
        ivback =   findView(R.id.ibTopbarReturn, this);
        webView = findView(R.id.wb_sign);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL starting with "http" (which covers "https") is loaded in this WebView
                // and reported handled; other schemes return false, leaving the WebView to process
                // them itself.
                if (url.startsWith("http") | url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initEvent()
    {

    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled, and it simply finishes.
        if (v.getId() == R.id.ibTopbarReturn) {
            finish();
        }
    }
}
