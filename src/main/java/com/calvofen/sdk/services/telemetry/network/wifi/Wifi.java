/*
 * Reduces a WifiInfo to one flag: connected is true only when info is non-null and its SSID is
 * non-empty; a null info gives false.
 */
package com.calvofen.sdk.services.telemetry.network.wifi;

import android.net.wifi.WifiInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calvofen.sdk.utils.Opt;

public class Wifi {
    public boolean connected;

    public Wifi(@Nullable WifiInfo info) {
        connected = Opt.of(info).then(inf -> !TextUtils.isEmpty(inf.getSSID())).or(false);
    }
}
