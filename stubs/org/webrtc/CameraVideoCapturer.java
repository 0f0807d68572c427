// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * A camera capturer: its format can change and it can switch to the other camera.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    void changeCaptureFormat(int width, int height, int framerate);

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
