// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The cameras seen through the Camera2 API. The SDK's camera context names the cameras through the Camera1
 * enumerator and hands those names to this one, so a camera is named the same way: "Camera id, Facing front|back".
 */
public class Camera2Enumerator implements CameraEnumerator {

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            String[] ids = null != cameraManager ? cameraManager.getCameraIdList() : new String[0];
            String[] names = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                Integer facing = cameraManager.getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING);
                // WebRTC's Camera2Enumerator names each camera by its bare id and reads the facing
                // from its characteristics. This stub builds Camera1-style names and judges the
                // facing by how the name ends.
                names[i] = "Camera " + ids[i] + ", Facing "
                        + (null != facing && CameraCharacteristics.LENS_FACING_FRONT == facing ? "front" : "back");
            }
            return names;
        } catch (Exception e) {
            return new String[0];
        }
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
