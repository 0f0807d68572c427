/*
 * Handles the callbacks of a WebRTC camera capturer. An error or a disconnection asks the
 * conference service to stop the local video, but only while a conference is live. The four other
 * callbacks only write a debug log line. The class keeps no state of its own and reaches the
 * service through the static CalvofenSDK accessors.
 */
package com.calvofen.sdk.media.camera;

import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.services.ConferenceService;

import org.webrtc.CameraVideoCapturer;

/**
 * Camera events of the capturers: an error or a disconnection of the camera stops the local video
 * of the conference, the other events are only logged.
 */
public class CameraListenerStopOnError implements CameraVideoCapturer.CameraEventsHandler {

    private static final String TAG = CameraListenerStopOnError.class.getSimpleName();

    @Override
    public void onCameraError(String errorDescription) {
        Log.d(TAG, "onCameraError: " + errorDescription);
        // The error text is only logged; stopVideo gets no details about the failure.
        stopVideo();
    }

    @Override
    public void onCameraDisconnected() {
        Log.d(TAG, "onCameraDisconnected");
        stopVideo();
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        Log.d(TAG, "onCameraFreezed: " + errorDescription);
    }

    @Override
    public void onCameraOpening(String cameraName) {
        Log.d(TAG, "onCameraOpening: " + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
        Log.d(TAG, "onFirstFrameAvailable");
    }

    @Override
    public void onCameraClosed() {
        Log.d(TAG, "onCameraClosed");
    }

    /**
     * Returns without a request when the SDK has no instance, when it has no conference service,
     * or when the conference is not live. So a camera that fails outside a call triggers nothing.
     */
    private void stopVideo() {
        CalvofenSDK sdk = CalvofenSDK.instance();
        // The instance is checked first so that conference() is only called once the SDK exists.
        ConferenceService service = null != sdk ? CalvofenSDK.conference() : null;
        if (null == service || !service.isLive()) return;

        // The outcome is only logged and a failure is printed. Nothing is retried, and the camera
        // is not reopened here.
        service.stopVideo()
                .then(result -> {
                    Log.d(TAG, "video stopped after a camera issue ? " + result);
                })
                .error(Throwable::printStackTrace);
    }
}
