package com.telveno.coco.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi access for the band's Wi-Fi set-up: turning Wi-Fi on, asking for the location permission
 * the scan results need, and the networks found.
 */
public class WifiUtil {

    /**
     * How a network is secured, from its scan capabilities.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    /**
     * The activity's permission result carries this code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10087;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private final WifiManager wifiManager;

    public WifiUtil(Context context) {
        this.context = context;
        // The application context keeps the manager from holding on to an activity.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Turns Wi-Fi on when it is off.
     */
    public void openWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            // From Android 10 on, this call has no effect for ordinary apps and returns false.
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Asks for the location permissions when they are missing and context is an activity, and
     * starts a scan.
     */
    public void requestMorePermissions() {
        boolean granted = true;
        for (String permission : PERMISSIONS) {
            // One missing permission is enough to ask for both.
            granted &= PermissionUtils.checkPermission(context, permission);
        }
        if (!granted && context instanceof Activity) {
            PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
        if (wifiManager != null) {
            // The scan starts without waiting for the user's answer to the request.
            wifiManager.startScan();
        }
    }

    /**
     * The networks of the last scan, or null without Wi-Fi.
     */
    public List<ScanResult> getWifiList() {
        // Without the location permission, this list can be empty.
        return wifiManager == null ? null : wifiManager.getScanResults();
    }
}
