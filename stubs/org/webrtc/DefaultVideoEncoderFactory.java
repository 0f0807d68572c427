// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * Hardware encoders when the device has them, software ones otherwise.
 */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    private final EglBaseInteracts.Context eglContext;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(EglBaseInteracts.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        // Stored only; WebRTC builds its hardware encoder factory from these values.
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
