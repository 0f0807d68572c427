// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Captures the screen through the media projection the user granted (the permission result
 * data). The stand-in keeps the format asked and tells its observer; it produces no frame.
 */
public class ScreenCapturerAndroid implements VideoCapturer {

    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver observer;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // Ignores the format and creates no projection. Success here means only that permission
        // data was given, whereas WebRTC reports true after creating the virtual display.
        capturing = true;
        if (null != observer) observer.onCapturerStarted(null != mediaProjectionPermissionResultData);
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (null != observer) observer.onCapturerStopped();
        if (null != mediaProjectionCallback) mediaProjectionCallback.onStop();
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
    }
}
