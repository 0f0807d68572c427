/*
 * Picks the activity that the DFU notification opens by looking up this package's launch intent
 * and loading its component class by name. When there is no launch intent, no component or no
 * loadable class, it returns null.
 */
package com.valbelia.bluetooth;

import android.app.Activity;
import android.content.Intent;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that KCTBluetoothManager.upgrade_DFU starts. Its notification opens the
 * app's launcher activity.
 */
public class KCTDfuService extends DfuBaseService {

    @Override
    @SuppressWarnings("unchecked")
    protected Class<? extends Activity> getNotificationTarget() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
