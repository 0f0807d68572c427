/*
 * Conference lock that holds a wake lock while there is local video. While held, it listens for
 * the screen-on broadcast so that it can apply the current local-video state again. acquire(false)
 * turns into a release, and release drops both the lock and the receiver.
 */
package com.calvofen.sdk.media.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.calvofen.sdk.services.SensorsService;

public class ScreenSensor implements ConferenceLock {
    @SuppressWarnings("FieldCanBeLocal")
    final private static int FLAG = 6;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mProximityWakeLock;
    private Context mContext;

    private Intent registered = null;
    /**
     * Becomes true on acquire and false on release; the receiver acts only while it is true.
     */
    private boolean shouldAcquire = false;

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen-on, local video still present leaves an already held lock as it is, and no
            // local video releases the lock.
            if (shouldAcquire)
                acquire(SensorsService.hasLocalVideo());
        }
    };

    private ScreenSensor() {
    }

    public ScreenSensor(@NonNull Context context) {
        this();
        mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mProximityWakeLock = mPowerManager.newWakeLock(FLAG, "Sensor" + ":");
    }

    @Override
    public void acquire(boolean local) {
        // Set before the branch, but acquire(false) then calls release, so the flag ends as false.
        shouldAcquire = true;
        try {
            if (null != mProximityWakeLock) {
                if (local) {
                    // The receiver is registered only when the lock is newly taken, so each
                    // registration pairs with the single unregister in release.
                    if (!mProximityWakeLock.isHeld()) {
                        mProximityWakeLock.acquire();
                        registered = mContext.registerReceiver(screenOnReceiver,
                                new IntentFilter(Intent.ACTION_SCREEN_ON));
                    }
                } else {
                    release();
                }
            }
        } catch (Exception e) {
            // Failures from the wake lock or the registration are printed and otherwise swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        shouldAcquire = false;
        try {
            // Unregisters only while the lock is held, because that is the only state in which the
            // receiver was registered.
            if (null != mProximityWakeLock && mProximityWakeLock.isHeld()) {
                mContext.unregisterReceiver(screenOnReceiver);
                mProximityWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isProximity() {
        // Reports false, unlike ProximitySensor.
        return false;
    }
}
