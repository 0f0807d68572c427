package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The cameras seen through the Camera2 API (Lollipop and after); the first camera of each facing is the one used.
 */
public class Camera2Enumerator extends WebRtcCameraEnumerator {

    public Camera2Enumerator(@NonNull Context context) {
        // WebRTC's Camera2 enumerator needs the context to reach the camera service.
        super(new org.webrtc.Camera2Enumerator(context));
    }
}
