/*
 * Gathers network details for the telemetry. The constructor picks a carrier provider by Android
 * version, and carriers hands the call to it. wifiInfo reads the wifi connection anew on each
 * call, so a missing manager or a refused permission gives a Wifi built from null.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.services.telemetry.network.carriers.CarrierProvider16;
import com.calvofen.sdk.services.telemetry.network.carriers.CarrierProviderPre16;
import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;

import java.util.List;

/**
 * The network the device uses: its SIM carriers and its wifi link.
 */
public class NetworkInformationProvider {

    @NonNull
    private final Context context;

    @NonNull
    private final CarrierProvider carrierProvider;

    public NetworkInformationProvider(@NonNull Context context) {
        this.context = context;
        // API 22 (LOLLIPOP_MR1) and later use CarrierProvider16; earlier versions use
        // CarrierProviderPre16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            carrierProvider = new CarrierProvider16(context);
        } else {
            carrierProvider = new CarrierProviderPre16(context);
        }
    }

    @Nullable
    public List<CarrierInfo> carriers() {
        // Returned as the provider gives it, which may be null.
        return carrierProvider.carriers();
    }

    @NonNull
    public Wifi wifiInfo() {
        WifiInfo info = null;
        try {
            // The wifi manager is fetched from the application context, not from the stored
            // context.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != manager) info = manager.getConnectionInfo();
        } catch (SecurityException e) {
            // without the wifi state permission the link is reported as not connected
        }
        return new Wifi(info);
    }
}
