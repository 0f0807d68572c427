// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * Makes the EGL contexts the video renderers and codecs share.
 */
public final class EglBaseInteracts {

    public static final int[] CONFIG_PIXEL_BUFFER = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3033, 0x0001, 0x3038};

    /**
     * The handle of a context, handed to the native engine.
     */
    public interface Context {
    }

    private EglBaseInteracts() {
    }

    public static EglBase createEgl14(int[] configAttributes) {
        return new EglBase(configAttributes);
    }

    public static EglBase createEgl10(int[] configAttributes) {
        return new EglBase(configAttributes);
    }
}
