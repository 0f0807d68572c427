/*
 * Plain holder that pairs a carrier list with Wi-Fi state for network telemetry; both fields may
 * be null, for example the null list CarrierProviderPre16 returns.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.support.annotation.Nullable;

import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;

import java.util.List;

public class NetworkStats {
    public List<CarrierInfo> carriers;
    public Wifi wifi;

    public NetworkStats(@Nullable List<CarrierInfo> carriers, @Nullable Wifi wifi) {
        this.carriers = carriers;
        this.wifi = wifi;
    }
}
