// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import android.content.Context;

/**
 * The capturer the stand-in enumerators make: it keeps the camera and format asked and tells its
 * observer and events handler when it starts and stops; it produces no frame.
 */
class StandInCameraCapturer implements CameraVideoCapturer {

    private final CameraEnumerator enumerator;
    private String deviceName;
    private final CameraEventsHandler eventsHandler;
    private CapturerObserver observer;
    private boolean capturing;
    int width, height, framerate;

    StandInCameraCapturer(CameraEnumerator enumerator, String deviceName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        if (null != eventsHandler) {
            // Both events are sent at once here; WebRTC's capturer reports them as the camera
            // opens and as its first frame arrives.
            eventsHandler.onCameraOpening(deviceName);
            eventsHandler.onFirstFrameAvailable();
        }
        if (null != observer) observer.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (null != observer) observer.onCapturerStopped();
        if (null != eventsHandler) eventsHandler.onCameraClosed();
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    /**
     * Switches to the first camera facing the other way.
     */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // Works even when not capturing. WebRTC's capturer instead moves to the next camera in the
        // list and reports an error when the camera is not running.
        boolean front = enumerator.isFrontFacing(deviceName);
        for (String name : enumerator.getDeviceNames()) {
            if (front ? enumerator.isBackFacing(name) : enumerator.isFrontFacing(name)) {
                deviceName = name;
                if (null != switchEventsHandler) switchEventsHandler.onCameraSwitchDone(!front);
                return;
            }
        }
        if (null != switchEventsHandler) switchEventsHandler.onCameraSwitchError("No camera to switch to");
    }
}
