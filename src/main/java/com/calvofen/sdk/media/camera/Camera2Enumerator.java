package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

/**
 * The cameras seen through the Camera2 API (Lollipop and after); the first camera of each facing is the one used.
 */
public class Camera2Enumerator implements CameraEnumeratorInterface {

    @NonNull
    private final CameraEnumerator enumerator;

    public Camera2Enumerator(@NonNull Context context) {
        enumerator = new org.webrtc.Camera2Enumerator(context);
    }

    @Nullable
    @Override
    public String getNameOfFrontFacingDevice() {
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name)) return name;
        }
        return null;
    }

    @Nullable
    @Override
    public String getNameOfBackFacingDevice() {
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isBackFacing(name)) return name;
        }
        return null;
    }

    @Nullable
    @Override
    public VideoCapturer createCapturer(@Nullable String deviceName, @Nullable CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (null == deviceName) return null;
        for (String name : enumerator.getDeviceNames()) {
            if (name.equals(deviceName)) return enumerator.createCapturer(name, eventsHandler);
        }
        return null;
    }
}
