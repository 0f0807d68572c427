// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * An EGL context and its configuration.
 */
public class EglBase {

    private final int[] configAttributes;
    /**
     * An empty handle: no EGL context is created, unlike in WebRTC.
     */
    private final EglBaseInteracts.Context context = new EglBaseInteracts.Context() {
    };

    EglBase(int[] configAttributes) {
        this.configAttributes = configAttributes;
    }

    public EglBaseInteracts.Context getEglBaseContext() {
        return context;
    }
}
