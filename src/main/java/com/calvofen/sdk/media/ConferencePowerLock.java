/*
 * Holds a partial CPU wake lock and a high-performance Wi-Fi lock through a conference, behind the
 * ConferenceLock interface. Both locks are created once in the constructor. acquire and release
 * then toggle them, skipping any lock that could not be created.
 */
package com.calvofen.sdk.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvofen.sdk.media.sensors.ConferenceLock;

public class ConferencePowerLock implements ConferenceLock {
    private static final String TAG = ConferencePowerLock.class.getSimpleName();

    private PowerManager.WakeLock mPartialWakeLock;
    private WifiManager.WifiLock  mWifiLock;

    public ConferencePowerLock(@NonNull Context context) {
        PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Both creations share one try, so an exception while creating the wake lock leaves the
        // Wi-Fi lock uncreated as well; either field may stay null.
        try {
            if (null != powerManager)
                mPartialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

            if (null != wifiManager)
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create required WakeLock");
        }
    }

    @Override
    public void acquire(boolean isAudioOnly) {
        // The isHeld check keeps the reference-counted wake lock from stacking, so one release
        // undoes repeated acquires. The timeout is 1000 * 60 * 60 * 3 = 10,800,000 ms, which is
        // three hours.
        if (null != mPartialWakeLock && !mPartialWakeLock.isHeld())
            mPartialWakeLock.acquire(1000 * 60 * 60 * 3);

        if (null != mWifiLock && !mWifiLock.isHeld())
            mWifiLock.acquire();
    }

    @Override
    public void release() {
        // Releasing only a held lock avoids the exception an over-released wake lock throws, so
        // release may be called twice or before acquire.
        if (null != mPartialWakeLock && mPartialWakeLock.isHeld())
            mPartialWakeLock.release();

        if (null != mWifiLock && mWifiLock.isHeld())
            mWifiLock.release();
    }

    @Override
    public boolean isProximity() {
        return false;
    }
}
