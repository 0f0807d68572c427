/*
 * Shows the premium subscription screen for either the signed-in user or their caree, chosen by
 * the "type" extra with the user as the default. A non-premium account sees an advert pane with a
 * subscribe button; a premium account, or anyone who taps subscribe, sees a web pane. That pane
 * loads the premium page with a query built from account ids, a trial flag, the session id and the
 * user id. The same URL is also shown in a text field, and the top-bar buttons just close the
 * screen.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

public class SubscriptionActivity extends BaseActivity implements View.OnClickListener {
    private Button subscription;
    /**
     * Values of the TYPE extra; any value other than CAREE is treated as the user case.
     */
    public final static String USER ="user";
    public final static String CAREE ="caree";
    private final static String URL_BASE="https://www.app-portal.example/premium/";
    public final static String TYPE ="type";
    private String type;
    private ImageButton ivback;
    private FrameLayout advert,webpane;
    private WebView webview;
    private String  url;
    private EditText weburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // A missing intent, missing extras or missing key falls back to USER; a key present with a
        // null value leaves type null, which later branches treat as the user case.
        if (this.getIntent()==null || this.getIntent().getExtras()==null ||
                !this.getIntent().getExtras().containsKey(TYPE)) {
            type=USER;
        }else {
            type = this.getIntent().getExtras().getString(TYPE);
        }
        // The bare base address, used until refreshWebpane builds the full query.
        url =URL_BASE;
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        ivback =   findView(R.id.ibTopbarReturn);
        btnTopbarGo =   (Button) findView(R.id.btnTopbarGo);
        advert = findView(R.id.advert);
        subscription = findViewById(R.id.subscription);
        webpane = findView(R.id.webpane);
        weburl = findView(R.id.weburl);
        webview = findView(R.id.webview);
        WebSettings webSettings = webview.getSettings();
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
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("http") | url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }else {
                    return false;
                }
            }
        });

        // In caree mode only a current caree flagged premium shows the web pane, and an absent
        // caree counts as non-premium; otherwise the user's own premium flag decides.
        if (type!=null && type.equals(CAREE)) {
            if ( (ApplicationController.getInstance().getCurrentCaree()!=null && ApplicationController.getInstance().getCurrentCaree().getIsPremium())){
                advert.setVisibility(View.GONE);
                webpane.setVisibility(View.VISIBLE);
            }else {
                advert.setVisibility(View.VISIBLE);
                webpane.setVisibility(View.GONE);
            }
        }else {
            if (  ApplicationController.getInstance().getCurrentUserPremium()){
                advert.setVisibility(View.GONE);
                webpane.setVisibility(View.VISIBLE);
            }else {
                advert.setVisibility(View.VISIBLE);
                webpane.setVisibility(View.GONE);
            }
        }
        // The page is loaded whichever pane is visible.
        refreshWebpane();
    }

    @Override
    public void initEvent() {

        ivback.setOnClickListener(this);
        btnTopbarGo.setOnClickListener(this);
        subscription.setOnClickListener(this);
        // This listener replaces the one set just above, so a tap on subscribe shows the web pane
        // and reloads it instead of reaching onClick.
        subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                advert.setVisibility(View.GONE);
                webpane.setVisibility(View.VISIBLE);
                refreshWebpane();
            }
        });

    }

    /**
     * Example in caree mode: user account "A1", caree account "B2", caree had a trial, session "S"
     * and user id "7" give URL_BASE + "?a=A1&b=B2&c=1&sid=S&id=7". User mode drops b and takes c
     * from the user's trial flag. A missing user, or a missing caree in caree mode, falls back to
     * the bare base.
     */
    private void refreshWebpane(){
        if (type!=null && type.equals(CAREE)) {
            if ( ApplicationController.getInstance().getCurrentUser()!=null &&
                    ApplicationController.getInstance().getCurrentCaree()!=null) {
                url = URL_BASE + "?a="+ApplicationController.getInstance().getCurrentUser().getAccountId()+
                        "&b=" + ApplicationController.getInstance().getCurrentCaree().getAccountId() +
                        "&c=" + (ApplicationController.getInstance().getCurrentCaree().getHadTrial() ? "1":"0") +
                        "&sid=" + ApplicationController.getInstance().getSessionId() +
                        "&id=" + ApplicationController.getInstance().getCurrentUser().getId(); //UserId
            } else {
                url =URL_BASE;
            }
        }else{
            if ( ApplicationController.getInstance().getCurrentUser()!=null) {
                url = URL_BASE + "?a="+ApplicationController.getInstance().getCurrentUser().getAccountId()+
                        "&c=" + (ApplicationController.getInstance().getCurrentUser().getHadTrial() ? "1":"0") +
                        "&sid=" + ApplicationController.getInstance().getSessionId() +
                        "&id=" + ApplicationController.getInstance().getCurrentUser().getId(); //UserId
            }else {
                url =URL_BASE;
            }
        }
        // The URL being loaded is mirrored into the text field.
        weburl.setText(url);
        webview.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibTopbarReturn) {
            finish();
        } else if (id == R.id.btnTopbarGo) {
            // saveAndExit only finishes, so the Go button behaves like the return button.
            saveAndExit();
        }
    }
    private void saveAndExit(){
        finish();
    }

    @Override
    public void initData() {
    }
}
