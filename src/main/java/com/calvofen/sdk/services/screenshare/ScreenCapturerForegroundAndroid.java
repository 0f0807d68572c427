/*
 * Extends the WebRTC screen capturer so that the foreground service runs around each capture.
 * startCapture first asks ScreenCapturerService to start and throws when it cannot, then starts
 * the capture. stopCapture stops the capture, then the service. Both methods are synchronized.
 */
package com.calvofen.sdk.services.screenshare;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.support.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.exceptions.ScreenCapturerServiceStartException;

import org.webrtc.ScreenCapturerAndroid;

/**
 * The screen capturer of Android Q and after: the capture runs while ScreenCapturerService is in
 * the foreground.
 */
public class ScreenCapturerForegroundAndroid extends ScreenCapturerAndroid {

    public ScreenCapturerForegroundAndroid(@NonNull Intent mediaProjectionPermissionResultData,
                                           @NonNull MediaProjection.Callback mediaProjectionCallback) {
        super(mediaProjectionPermissionResultData, mediaProjectionCallback);
    }

    /**
     * @throws ScreenCapturerServiceStartException when no activity is registered to
     *                                             ScreenCapturerService
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // The service is started before super.startCapture, so with no registered activity the
        // exception is thrown and no capture begins.
        if (!ScreenCapturerService.start(context())) {
            throw new ScreenCapturerServiceStartException();
        }
        super.startCapture(width, height, framerate);
    }

    @Override
    public synchronized void stopCapture() {
        // The capture is stopped first, then the service.
        super.stopCapture();
        ScreenCapturerService.stop(context());
    }

    @NonNull
    private static Context context() {
        // Both start and stop use the application context of the SDK instance.
        return CalvofenSDK.instance().getApplicationContext();
    }
}
