/*
 * Wraps one WebRTC CameraEnumerator for the two concrete subclasses. Both facing lookups scan the
 * names in the enumerator's own order and stop at the first match. createCapturer hands a name to
 * the enumerator only after finding it in that same list.
 */
package com.calvofen.sdk.media.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

/**
 * The cameras one of WebRTC's enumerators sees; the first camera of each facing is the one used.
 */
abstract class WebRtcCameraEnumerator implements CameraEnumeratorInterface {

    @NonNull
    private final CameraEnumerator enumerator;

    WebRtcCameraEnumerator(@NonNull CameraEnumerator enumerator) {
        this.enumerator = enumerator;
    }

    @Nullable
    @Override
    public String getNameOfFrontFacingDevice() {
        // The device list is read again on each call, nothing is cached. Returns null when no
        // camera is front facing, for example on a device that has only a back camera.
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name)) return name;
        }
        return null;
    }

    @Nullable
    @Override
    public String getNameOfBackFacingDevice() {
        // Same scan as the front lookup; null when no listed camera reports back facing.
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isBackFacing(name)) return name;
        }
        return null;
    }

    @Nullable
    @Override
    public VideoCapturer createCapturer(@Nullable String deviceName, @Nullable CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // A null name returns null at once, before the enumerator is asked.
        if (null == deviceName) return null;
        for (String name : enumerator.getDeviceNames()) {
            // Only a name the enumerator lists right now gets a capturer. A stale or mistyped name
            // falls through to null.
            if (name.equals(deviceName)) return enumerator.createCapturer(name, eventsHandler);
        }
        return null;
    }
}
