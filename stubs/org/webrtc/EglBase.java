// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call (written by conf2 so the SDK compiles; the part-3 stand-in of the media engine may extend it).
package org.webrtc;

/**
 * An EGL context and its configuration.
 */
public class EglBase {

    private final int[] configAttributes;
    /**
     * An empty object; no EGL context is ever made in this stub.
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
