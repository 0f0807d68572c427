package com.calvofen.sdk.media.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.docs.NoDocumentation;

import org.webrtc.CameraEnumerator;

public abstract class CameraContext<ENUMERATOR extends CameraEnumerator> {
    private String defaultName = null;

    private CameraContext() {
    }

    /**
     * The default camera is chosen front first, then back, then the first listed device; it stays
     * null only when no device is listed.
     */
    @NoDocumentation
    CameraContext(ENUMERATOR enumerator) {
        this();

        // Must be set before the name lookups below, which the subclasses route through this
        // enumerator.
        this.enumerator = enumerator;

        defaultName = getFrontCameraName();
        if (null == defaultName)
            defaultName = getBackCameraName();
        if (null == defaultName) {
            String[] devices = getDevicesName();
            defaultName = (devices.length > 0) ? devices[0] : null;
        }
    }

    private ENUMERATOR enumerator;

    final ENUMERATOR getEnumerator() {
        return enumerator;
    }

    /**
     * Never returns null: a null list or an Error from the enumerator yields an empty array.
     */
    @NonNull
    final String[] getDevicesName() {
        try {
            String[] devices = enumerator.getDeviceNames();
            if (null != devices) return devices;
        } catch (Error error) {
            error.printStackTrace();
        }

        return new String[0];
    }

    /**
     * Set the default camera to front or rear. If no camera is available in that direction, you may get a non matching result.
     * Use isDefaultFrontFacing to retrieve the direction of this camera.
     */
    public void setDefaultCameraFront(boolean frontCamera) {
        String toCheck = null;
        if (frontCamera) toCheck = getFrontCameraName();
        else toCheck = getBackCameraName();

        //if a camera doesn't seem to exist in that direction, take the other one
        //if it fails again, keep the previously set camera
        if (null == toCheck) toCheck = getBackCameraName();
        // Only replaces the default when some camera was found, so the previous default survives
        // an empty device list.
        if (null == toCheck) toCheck = getFrontCameraName();
        if (null != toCheck) defaultName = toCheck;
    }

    /**
     * Retrieves the default camera. This may not match the initial direction set with setDefaultCameraFront
     * if no matching camera has been detected
     */
    @Nullable
    public final String getDefaultName() {
        return defaultName;
    }

    /**
     * Defines if the default camera is front facing or rear facing
     */
    public final boolean isDefaultFrontFacing() {
        return isFrontFacing(defaultName);
    }

    /**
     * Check if a camera is front facing or not
     *
     * @param deviceName the name to check
     */
    public final boolean isFrontFacing(@Nullable String deviceName) {
        // Any failure, including a null or unknown name, is reported as not front facing.
        try {
            return enumerator.isFrontFacing(deviceName);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    @Nullable
    public abstract String getBackCameraName();

    @Nullable
    public abstract String getFrontCameraName();
}
