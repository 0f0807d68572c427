/*
 * Wi-Fi setup step that switches Wi-Fi on, lists scanned networks and lets the user join one
 * before moving on to the time zone screen. updateUi refreshes the list from WifiUtil and stores
 * whether Wi-Fi is connected; Next advances only when that flag is true. Tapping a network other
 * than the connected one opens WifiDialog with that network's SSID and cipher type. A RESULT_OK
 * reply refreshes the connection info and the list. onCreate must bind views before initData and
 * build the adapter before initEvent, because initEvent calls updateUi, which uses both.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.util.WifiUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.ui.WifiDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends BaseActivity {

    TextView tvTitle;
    RecyclerView lvWifi;
    Button btNext;
    ImageView ivResearch;

    private WifiUtil wifiUtil;

    private List<ScanResult> wifiList = new ArrayList<ScanResult>();
    /**
     * Written by updateUi on startup, refresh and dialog success; it gates the Next button.
     */
    private boolean isConnected;
    private WifiManager wifiManager;
    /**
     * Snapshot of the connection taken in initData and renewed only after a RESULT_OK reply. Rows
     * are highlighted against this snapshot, not against the live state.
     */
    private WifiInfo wifiInfo;
    private WifiUtil.WifiCipherType wifiCipherType;

    private CommonAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticvity_wifi);
        bindView();
        initData();
        initView();
        initEvent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applied on every focus change, as in the time zone screen, so the system bars stay
        // hidden after dialogs close.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                         | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                         | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void bindView() {
        tvTitle = findView(R.id.tv_title);
        lvWifi = findView(R.id.lv_wifi);
        btNext = findView(R.id.bt_next);
        ivResearch = findView(R.id.iv_research);
        // Rounded clipping needs API 21; the radius is 20 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lvWifi.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20.0f);
                }
            });
            lvWifi.setClipToOutline(true);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        wifiUtil = new WifiUtil(context);
        // Wi-Fi is switched on before the manager and connection info are read below.
        wifiUtil.openWifi();

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        final int selectColor = getResources().getColor(R.color.blue);
        final int normalColor = getResources().getColor(R.color.white);
        final int textColor = getResources().getColor(R.color.black);
        final Drawable smallWifi = getResources().getDrawable(R.drawable.wifi_small);

        mAdapter = new CommonAdapter<ScanResult>(this, R.layout.item_wifi, wifiList) {
            @Override
            protected void convert(ViewHolder holder, ScanResult result, final int position) {

                holder.setText(R.id.tv_wifi_ssid, result.SSID);
                // WifiInfo.getSSID returns a UTF-8 network name wrapped in double quotes, so the
                // scanned SSID is trimmed and quoted before comparing: Home becomes "Home".
                final String ssid = "\"" + result.SSID.trim() + "\"";
                // The matching row is shown as the connected network: lock icon hidden, blue
                // background, white name and the checked Wi-Fi icon. Every other row shows the
                // lock and the small icon.
                if (wifiInfo != null && wifiInfo.getSSID().trim().equals(ssid)) {
                    holder.getView(R.id.iv_lock).setVisibility(View.GONE);
                    holder.getConvertView().setBackgroundColor(selectColor);
                    holder.setTextColor(R.id.tv_wifi_ssid, normalColor);
                    holder.setImageDrawable(R.id.iv_wifi, getResources().getDrawable(R.mipmap.icon_wifichecked));
                } else {
                    holder.getView(R.id.iv_lock).setVisibility(View.VISIBLE);
                    holder.getConvertView().setBackgroundColor(normalColor);
                    holder.setImageDrawable(R.id.iv_wifi, smallWifi);
                    holder.setTextColor(R.id.tv_wifi_ssid, textColor);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored on the connected row and whenever no connection info
                        // was obtained.
                        if (wifiInfo != null && !wifiInfo.getSSID().trim().equals(ssid)) {
                            ScanResult result = wifiList.get(position);
                            // Checks run in order on the capabilities string, for example
                            // [WPA2-PSK-CCMP][ESS]. WEP comes first; PSK then gives the WPA type;
                            // EAP maps to the WEP type; anything else counts as open.
                            if (result.capabilities.contains("WEP")) {
                                wifiCipherType = WifiUtil.WifiCipherType.WIFICIPHER_WEP;
                            } else if (result.capabilities.contains("PSK")) {
                                wifiCipherType = WifiUtil.WifiCipherType.WIFICIPHER_WPA;
                            } else if (result.capabilities.contains("EAP")) {
                                wifiCipherType = WifiUtil.WifiCipherType.WIFICIPHER_WEP;
                            } else {
                                wifiCipherType = WifiUtil.WifiCipherType.WIFICIPHER_NOPASS;
                            }
                            // Request code 110 is not checked in onActivityResult, so any
                            // RESULT_OK reply triggers the refresh.
                            startActivityForResult(WifiDialog.createIntent(WifiActivity
                                    .this, result.SSID, wifiCipherType), 110);
                        }
                    }
                });
            }
        };

        lvWifi.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lvWifi.setAdapter(mAdapter);

    }

    @Override
    public void initEvent() {
        intent = new Intent(this, TimeZoneActivity.class);
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected) {
                    toActivity(intent, false);
                }
            }
        });

        ivResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the connection and rescans, showing the list again if networks are
                // found.
                isConnected = isWifiConnected();
                updateUi(isConnected);
            }
        });

        // Runs once at startup so the list and the button state match the current connection.
        isConnected = isWifiConnected();
        updateUi(isConnected);
    }


    public void updateUi(boolean isConnected) {
        // Stores the flag that Next checks. The alpha only dims the button, to 0.3 when
        // disconnected; taps are blocked by the flag, not the alpha.
        this.isConnected = isConnected;
        if (isConnected) {
            btNext.setAlpha(1.0f);
        } else {
            btNext.setAlpha(0.3f);
        }

        // The list is cleared and hidden first, with the refresh icon shown. It becomes visible
        // again only if WifiUtil returns a non-empty scan, so a null or empty result leaves just
        // the icon.
        wifiList.clear();
        wifiUtil.requestMorePermissions();
        lvWifi.setVisibility(View.GONE);
        ivResearch.setVisibility(View.VISIBLE);
        if (wifiUtil.getWifiList() != null && wifiUtil.getWifiList().size() != 0) {
            lvWifi.setVisibility(View.VISIBLE);
            ivResearch.setVisibility(View.GONE);
            wifiList.addAll(wifiUtil.getWifiList());
        }
        // Always notifies, so the adapter reflects the cleared list even when no results arrive.
        mAdapter.notifyDataSetChanged();
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's connected state counts; other network types are not checked.
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK triggers a refresh; a cancelled dialog leaves the list and the snapshot
        // unchanged. The connected flag is set to true without being rechecked.
        if (resultCode == RESULT_OK) {
            wifiInfo = wifiManager.getConnectionInfo();
            updateUi(true);
        }
    }

    private String intToIp(int i) {
        // Reads the address as four bytes, lowest first: 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." +
               ((i >> 8) & 0xFF) + "." +
               ((i >> 16) & 0xFF) + "." +
               (i >> 24 & 0xFF);
    }

    private void showErrorPage() {
    }


}
