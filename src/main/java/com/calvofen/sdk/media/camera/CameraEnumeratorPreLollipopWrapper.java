/*
 * Camera context built on WebRTC's Camera1 enumerator. It scans device names once, lazily, to find
 * a front and a back camera name, and then makes the front camera the default.
 */
package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CameraEnumeratorPreLollipopWrapper extends CameraContext<org.webrtc.Camera1Enumerator> {
    private boolean checkedDevices = false;

    private String frontName;
    private String backName;

    public CameraEnumeratorPreLollipopWrapper(@NonNull Context context) {
        super(new org.webrtc.Camera1Enumerator(false));
        // The parent constructor already calls the name getters before this class's field
        // initializer resets checkedDevices to false, so this call scans the devices again.
        checkForDevices();
        setDefaultCameraFront(true);
    }

    @Override
    @Nullable
    public String getFrontCameraName() {
        checkForDevices();
        return frontName;
    }

    @Override
    @Nullable
    public String getBackCameraName() {
        checkForDevices();
        return backName;
    }

    private void checkForDevices() {
        if (!checkedDevices) {
            String[] devices = getDevicesName();
            if (devices.length > 0) {
                for (String device : devices) {
                    // Later devices overwrite earlier ones, so the last front-facing and the last
                    // back-facing names are kept. A device that is neither is ignored.
                    if (getEnumerator().isFrontFacing(device)) frontName = device;
                    else if (getEnumerator().isBackFacing(device)) backName = device;
                }
            }
            // Set even when no device was found, so an empty scan is not repeated.
            checkedDevices = true;
        }
    }
}
