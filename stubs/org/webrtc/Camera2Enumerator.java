// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call (written by conf2 so the SDK compiles; the part-3 stand-in of the media engine may extend it).
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The cameras seen through the Camera2 API, named by their camera ids.
 */
public class Camera2Enumerator implements CameraEnumerator {

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return null != cameraManager ? cameraManager.getCameraIdList() : new String[0];
        } catch (Exception e) {
            return new String[0];
        }
    }

    private Integer facing(String deviceName) {
        try {
            return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Integer facing = facing(deviceName);
        return null != facing && CameraCharacteristics.LENS_FACING_FRONT == facing;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Integer facing = facing(deviceName);
        return null != facing && CameraCharacteristics.LENS_FACING_BACK == facing;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new StandInCameraCapturer(this, deviceName, eventsHandler);
    }
}
