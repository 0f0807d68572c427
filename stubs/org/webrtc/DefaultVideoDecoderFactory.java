// Stand-in for the media engine vendor's build of the WebRTC Android library (org.webrtc), which no
// registry serves. Plain stand-in written from the calvofen SDK's callers, with only the members they
// call, so the SDK compiles.
package org.webrtc;

/**
 * Hardware decoders when the device has them, software ones otherwise.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    private final EglBaseInteracts.Context eglContext;

    public DefaultVideoDecoderFactory(EglBaseInteracts.Context eglContext) {
        // Kept but never used here; WebRTC passes it to its hardware decoders.
        this.eglContext = eglContext;
    }
}
