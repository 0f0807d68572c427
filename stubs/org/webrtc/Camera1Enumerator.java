// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import android.hardware.Camera;

/**
 * The cameras seen through the Camera1 API; a camera is named "Camera i, Facing front|back".
 */
public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // WebRTC adds ", Orientation n" to this name and reads the facing from CameraInfo. In
            // this stub the name ends with the facing, which isFrontFacing tests.
            names[i] = "Camera " + i + ", Facing "
                    + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return null != deviceName && deviceName.endsWith("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return null != deviceName && deviceName.endsWith("back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new StandInCameraCapturer(this, deviceName, eventsHandler);
    }
}
