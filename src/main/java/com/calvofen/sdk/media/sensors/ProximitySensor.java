/*
 * Conference lock backed by a proximity screen-off wake lock from the power service. acquire
 * ignores its local flag, and both calls check isHeld, so repeated calls never stack holds on the
 * lock.
 */
package com.calvofen.sdk.media.sensors;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.NonNull;

public class ProximitySensor implements ConferenceLock {
    private static final String TAG = "Sensor";
    private PowerManager.WakeLock mScreenOff;

    public ProximitySensor(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // When no power service is returned, mScreenOff stays null.
        if (null != powerManager) {
            mScreenOff = powerManager//
                    .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG + ":");

        }
    }

    @Override
    public void acquire(boolean local) {
        // Android wake locks count references by default, so this check keeps one acquire matched
        // with one release.
        if (!mScreenOff.isHeld()) mScreenOff.acquire();
    }

    @Override
    public void release() {
        if (mScreenOff.isHeld()) mScreenOff.release();
    }

    @Override
    public boolean isProximity() {
        // Reports true; ScreenSensor reports false here.
        return true;
    }
}
