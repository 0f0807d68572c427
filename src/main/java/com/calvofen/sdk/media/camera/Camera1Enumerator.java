package com.calvofen.sdk.media.camera;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The cameras seen through the Camera1 API (before Lollipop); the first camera of each facing is the one used.
 */
public class Camera1Enumerator extends WebRtcCameraEnumerator {

    public Camera1Enumerator(@NonNull Context context) {
        // true makes WebRTC's Camera1 enumerator capture to a texture.
        super(new org.webrtc.Camera1Enumerator(true));
    }
}
