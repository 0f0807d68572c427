package com.calvofen.sdk.media.camera;

import android.support.annotation.Nullable;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

/**
 * The cameras of the device, by facing, and the capturer of one of them.
 */
public interface CameraEnumeratorInterface {

    /**
     * Null when the device has no front camera.
     */
    @Nullable
    String getNameOfFrontFacingDevice();

    /**
     * Null when the device has no back camera.
     */
    @Nullable
    String getNameOfBackFacingDevice();

    /**
     * @return the capturer of the named camera, null when the name is null or unknown
     */
    @Nullable
    VideoCapturer createCapturer(@Nullable String deviceName, @Nullable CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
